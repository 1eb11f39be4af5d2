/*
 * Touch listener whose byte kind picks one of three behaviours, with primary, secondary and
 * tertiary cast to different types in each. Kind 0 arms a delayed action on a handler and returns
 * false so the view still handles the touch. Kind 1 drives a deck button: it tracks pressed ids,
 * scales the view, notifies the adapter's callbacks and tells a long hold from a short tap. Any
 * other kind sends a virtual keyboard key on down and repeats it while held. Kind 1 returns true
 * for down, up and cancel; other kinds above 0 return true for every action.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

import kotlin.jvm.internal.Ref;

import net.obvolia.anydisplay.protocol.DeckButton;

public final class DeckTouchListener implements View.OnTouchListener {
    /**
     * Chooses the branch in onTouch; the three object fields have no fixed type and must match
     * what that kind casts them to.
     */
    public final byte kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public DeckTouchListener(Object obj, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        byte b = this.kind;
        Object obj = this.tertiary;
        Object obj2 = this.secondary;
        Object obj3 = this.primary;
        switch (b) {
            case 0:
                Ref.BooleanRef connectionState = (Ref.BooleanRef) obj3;
                Handler handler = (Handler) obj2;
                Runnable delayedAction0 = (Runnable) obj;
                int actionMasked = motionEvent.getActionMasked();
                // Kind 0: on down, the flag is cleared and an action is scheduled after 400 ms.
                // Up or cancel removes every pending callback on that handler, not only this one.
                if (actionMasked == 0) {
                    connectionState.element = false;
                    // The posted runnable is built from both the flag and the action, not the
                    // action alone.
                    handler.postDelayed(new TaskRunnable(connectionState, delayedAction0, (byte) 1), 400L);
                } else if (actionMasked == 1 || actionMasked == 3) {
                    handler.removeCallbacksAndMessages(null);
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            case 1:
                // The time of the last down on this key.
                Ref.LongRef gestureState2 = (Ref.LongRef) obj3;
                DeckButtonAdapter deckButtonAdapter = (DeckButtonAdapter) obj2;
                CallbackDispatcher callbackDispatcher = deckButtonAdapter.deckViewHolderFactory;
                HashSet hashSet = deckButtonAdapter.pressedIds;
                DeckButton deckButton = (DeckButton) obj;
                int actionMasked2 = motionEvent.getActionMasked();
                // Moves and any other action return false for kind 1.
                if (actionMasked2 != 0) {
                    if (actionMasked2 != 1) {
                        if (actionMasked2 != 3) {
                            return false;
                        }
                        // Cancel releases the key like up, but always reports false and does not
                        // click.
                        hashSet.remove(deckButton.getId());
                        view.getClass();
                        deckButtonAdapter.animatePress(view, 1.0f);
                        callbackDispatcher.invoke(deckButton, Boolean.FALSE);
                        break;
                    } else {
                        // A hold of at least 500 ms counts as long: down at 1000 and up at 1600
                        // give 600, so true is reported.
                        boolean z = System.currentTimeMillis() - gestureState2.element >= 500;
                        hashSet.remove(deckButton.getId());
                        view.getClass();
                        deckButtonAdapter.animatePress(view, 1.0f);
                        callbackDispatcher.invoke(deckButton, Boolean.valueOf(z));
                        view.performClick();
                        break;
                    }
                } else {
                    // Down stores the time that up compares against, marks the id pressed, shrinks
                    // the view to 0.86 and notifies the listener.
                    gestureState2.element = System.currentTimeMillis();
                    hashSet.add(deckButton.getId());
                    view.getClass();
                    deckButtonAdapter.animatePress(view, 0.86f);
                    deckButtonAdapter.listener.invoke(deckButton);
                    break;
                }
            default:
                VirtualKeyboard virtualKeyboard = (VirtualKeyboard) obj3;
                Handler handler2 = (Handler) virtualKeyboard.mainHandler;
                ButtonInfo buttonInfo = (ButtonInfo) obj2;
                ValueBox valueBox = (ValueBox) obj;
                int actionMasked3 = motionEvent.getActionMasked();
                if (actionMasked3 != 0) {
                    // Moves and other actions leave any repeat running and still return true.
                    if (actionMasked3 == 1 || actionMasked3 == 3) {
                        view.setPressed(false);
                        Runnable runnable2 = (Runnable) valueBox.value;
                        if (runnable2 != null) {
                            handler2.removeCallbacks(runnable2);
                        }
                        // Clearing the box lets the next down store a fresh runnable.
                        valueBox.value = null;
                        break;
                    }
                } else {
                    view.setPressed(true);
                    view.performHapticFeedback(3);
                    ButtonHolder buttonHolder = (ButtonHolder) virtualKeyboard.executor;
                    String str = buttonInfo.code;
                    // Throws if the button has no key code.
                    str.getClass();
                    CanvasController canvasController = buttonHolder.canvas;
                    SoftModifiers codecFilterFactory = canvasController.inputState;
                    // The key is sent once right away with the current meta state, then the
                    // toolbar is updated from the modifier state.
                    canvasController.sendEvents(CompatUtils.buildFlagEntries(codecFilterFactory.getMetaState(), str, ""));
                    canvasController.toolbar.updateModifiers(codecFilterFactory);
                    // Still held after 400 ms, the key repeats every 50 ms until up or cancel
                    // removes the repeat.
                    Runnable delayedAction = new Runnable() {
                        @Override
                        public void run() {
                            canvasController.sendEvents(CompatUtils.buildFlagEntries(codecFilterFactory.getMetaState(), str, ""));
                            handler2.postDelayed(this, 50L);
                        }
                    };
                    valueBox.value = delayedAction;
                    handler2.postDelayed(delayedAction, 400L);
                    break;
                }
                break;
        }
        return true;
    }
}
