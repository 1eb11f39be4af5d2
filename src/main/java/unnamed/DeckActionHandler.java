/*
 * Routes a protocol payload to the DeckActivity according to the opcode fixed at construction, and
 * returns Unit from every branch. Most opcodes cast the payload and post a TaskRunnable with its
 * own code to the UI thread. Icon messages are handled instead in a coroutine on the activity's
 * scope. Opcode 6 marks the remote side closed before posting, and every opcode above 6 treats the
 * payload as a button press.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.DeckButton;
import net.obvolia.anydisplay.protocol.DeckHapticTestMessage;
import net.obvolia.anydisplay.protocol.DeckIconMessage;
import net.obvolia.anydisplay.protocol.DeckLayoutMessage;
import net.obvolia.anydisplay.protocol.DeckStateMessage;

public final class DeckActionHandler implements Function1<Object, Object> {
    public final DeckActivity activity;
    /**
     * The payload must be of the type the opcode expects; otherwise the cast in invoke throws
     * ClassCastException.
     */
    public final byte opcode;

    public DeckActionHandler(DeckActivity deckActivity, byte b) {
        this.opcode = b;
        this.activity = deckActivity;
    }

    @Override
    public final Object invoke(Object payload) {
        byte b = this.opcode;
        DeckActivity deckActivity = this.activity;
        switch (b) {
            case 0:
                ConfigMessage configMessage = (ConfigMessage) payload;
                // invoke returns as soon as the runnable is posted and does not wait for it to
                // run.
                deckActivity.runOnUiThread(new TaskRunnable(deckActivity, configMessage, (byte) 8));
                return Unit.INSTANCE;
            case 1:
                String str = (String) payload;
                deckActivity.runOnUiThread(new TaskRunnable(deckActivity, str, (byte) 10));
                return Unit.INSTANCE;
            case 2:
                DeckLayoutMessage deckLayoutMessage = (DeckLayoutMessage) payload;
                deckActivity.runOnUiThread(new TaskRunnable(deckActivity, deckLayoutMessage, (byte) 7));
                return Unit.INSTANCE;
            case 3:
                DeckIconMessage deckIconMessage = (DeckIconMessage) payload;
                // The coroutine is started at once in the default mode with no extra context, so
                // the work runs under the scope's own context.
                BuildersKt.launch(deckActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> CameraShareCoroutineKt.refreshBitmap(deckActivity, deckIconMessage, continuation));
                return Unit.INSTANCE;
            case 4:
                DeckStateMessage deckStateMessage = (DeckStateMessage) payload;
                deckActivity.runOnUiThread(new TaskRunnable(deckActivity, deckStateMessage, (byte) 11));
                return Unit.INSTANCE;
            case 5:
                DeckHapticTestMessage deckHapticTestMessage = (DeckHapticTestMessage) payload;
                deckActivity.runOnUiThread(new TaskRunnable(deckActivity, deckHapticTestMessage, (byte) 9));
                return Unit.INSTANCE;
            case 6:
                String str2 = (String) payload;
                // The flag is set on the calling thread before posting, so it is already true when
                // the posted runnable runs.
                deckActivity.remoteClosed = true;
                deckActivity.runOnUiThread(new DeckActionRunnable(deckActivity, (byte) 10));
                return Unit.INSTANCE;
            default:
                DeckButton deckButton = (DeckButton) payload;
                // A press is handled only for an unlocked button while loading is true. The haptic
                // player and the connection are each skipped on their own when null. The player is
                // told whether the button's id is in activeButtonIds, and the press is sent as
                // "down" only.
                if (!deckButton.getLocked() && deckActivity.loading) {
                    HapticPlayer hapticPlayer = deckActivity.feedbackPlayer;
                    if (hapticPlayer != null) {
                        hapticPlayer.handleEvent(deckButton.getHaptic(), "down", deckActivity.activeButtonIds.contains(deckButton.getId()));
                    }
                    SignalingClient signalingClient = deckActivity.connection;
                    if (signalingClient != null) {
                        signalingClient.sendDeckPress(deckButton.getId(), "down");
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
