// Another version's copy of DeckActionHandler (the deck's connection events to DeckActivity):
// its names (EventSink, BoundTask, BoundCoroutine, ActivityTask, WebcamChannel, haptics, channel,
// ended, inputEnabled) are that version's for TaskRunnable, DeckActionRunnable, SignalingClient
// and DeckActivity's members. Nothing constructs it; DeckActionHandler is the copy built. Moved
// here unchanged from DeckMessageHandler.java; kept out of the build (not-built.txt).
/*
 * Routes deck protocol events to a DeckActivity, choosing the path by a kind code fixed at
 * construction. handle casts the incoming object to the type that kind expects. It then posts a
 * task to the activity's UI thread, launches a coroutine in the activity's scope, or, for a button
 * press, plays haptics and sends a "down" event straight away. Every branch returns Unit.INSTANCE.
 */
package unnamed;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.DeckButton;
import net.obvolia.anydisplay.protocol.DeckHapticTestMessage;
import net.obvolia.anydisplay.protocol.DeckIconMessage;
import net.obvolia.anydisplay.protocol.DeckLayoutMessage;
import net.obvolia.anydisplay.protocol.DeckStateMessage;

public final class DeckMessageHandler implements EventSink {
    // Selects which deck event this handler forwards to the activity.
    public final byte kind;
    public final DeckActivity activity;

    public DeckMessageHandler(DeckActivity deckActivity, byte kind) {
        this.kind = kind;
        this.activity = deckActivity;
    }

    @Override
    public final Object handle(Object obj) {
        DeckActivity activity = this.activity;
        // Each case assumes obj has the type that case casts to, so a kind paired with the wrong
        // payload fails with ClassCastException.
        switch (this.kind) {
            case 0:
                activity.runOnUiThread(new BoundTask(activity, (ConfigMessage) obj, (byte) 8));
                return Unit.INSTANCE;
            case 1:
                activity.runOnUiThread(new BoundTask(activity, (String) obj, (byte) 10));
                return Unit.INSTANCE;
            case 2:
                activity.runOnUiThread(new BoundTask(activity, (DeckLayoutMessage) obj, (byte) 7));
                return Unit.INSTANCE;
            case 3:
                // Icon messages are the only ones run as a coroutine on activity.scope instead of
                // being posted to the UI thread.
                Coroutines.launch(activity.scope, null, new BoundCoroutine(activity, (DeckIconMessage) obj, null, (byte) 6), 3);
                return Unit.INSTANCE;
            case 4:
                activity.runOnUiThread(new BoundTask(activity, (DeckStateMessage) obj, (byte) 11));
                return Unit.INSTANCE;
            case 5:
                activity.runOnUiThread(new BoundTask(activity, (DeckHapticTestMessage) obj, (byte) 9));
                return Unit.INSTANCE;
            case 6:
                // ended is set on the calling thread before the UI task is posted, so it is
                // already true when that task runs.
                activity.ended = true;
                activity.runOnUiThread(new ActivityTask(activity, (byte) 10));
                return Unit.INSTANCE;
            // Any kind outside 0 to 6 treats obj as a DeckButton press.
            default:
                DeckButton button = (DeckButton) obj;
                // A press on a locked button, or while input is disabled, is dropped entirely,
                // with no haptic and no event.
                if (!button.getLocked() && activity.inputEnabled) {
                    HapticPlayer haptics = activity.haptics;
                    if (haptics != null) {
                        // The third argument tells the player whether this button's id is
                        // currently in activeButtonIds.
                        haptics.play(button.getHaptic(), "down", activity.activeButtonIds.contains(button.getId()));
                    }
                    WebcamChannel channel = activity.channel;
                    // haptics and channel may each be null, and each is skipped on its own, so a
                    // press can still be sent without haptics.
                    if (channel != null) {
                        channel.sendButtonEvent(button.getId(), "down");
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
