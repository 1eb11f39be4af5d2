/*
 * Runs deferred UI work for a RemoteControlOverlay, with kind choosing the action. The actions
 * include a two-step toast fade, a dialog when no video has arrived in time, showing the soft
 * keyboard, closing a dialog, flushing queued pointer events and firing a touch long press.
 * Several branches check overlay flags such as disposed, inputActive or a pending state before
 * acting, so a run that comes too late has no effect. Kind 1 chains to kind 3, which runs as the
 * end action of its fade.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

public final class UiTask implements Runnable {
    public final byte kind;
    public final RemoteControlOverlay screen;

    public UiTask(RemoteControlOverlay screen, byte kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void run() {
        // encoded is set only when kind 9 finds pending events. closeAction stays null unless a
        // secondary listener exists. i counts the clicks in the long-press branch.
        String encoded = null;
        Pair closeAction = null;
        int i = 0;
        RemoteControlOverlay overlay = this.screen;
        switch (this.kind) {
            case 0:
                PointerTracker pointerTracker = overlay.dragController;
                // Kind 0 acts only while the tap is still PENDING. Any other state makes it a
                // no-op.
                if (pointerTracker.state == TapState.PENDING) {
                    pointerTracker.startLookingAt(1);
                    return;
                }
                return;
            case 1:
                // Fades the toast to transparent over 200 ms, and kind 3 then sets it to GONE (8).
                overlay.toastView.animate().alpha(0.0f).setDuration(200).withEndAction(new UiTask(overlay, (byte) 3)).start();
                return;
            case 2:
                RemoteControlOverlay overlay2 = (RemoteControlOverlay) this.screen;
                // The no-video check fires only if input never became active and the overlay is
                // not disposed. The dialog needs a retry listener, and a close button is added
                // only if a secondary listener is set.
                if (!overlay2.inputActive && !overlay2.disposed) {
                    Log.w("RemoteControl", "no frame within " + 12000 + "ms");
                    DisplayAction retryListener = overlay2.primaryGestureListener;
                    if (retryListener != null) {
                        Context ctx = overlay2.activityContext;
                        String string = ctx.getString(R.string.rc_status_no_video);
                        String string2 = ctx.getString(R.string.rc_status_no_video_hint);
                        StringBuilder sb = new StringBuilder();
                        // The body text is the hint, then a blank line, then the tip.
                        sb.append(string2).append("\n\n").append(ctx.getString(R.string.rc_anywhere_tailscale_tip));
                        Pair retryAction = new Pair(ctx.getString(R.string.rc_status_retry), retryListener);
                        DisplayAction closeListener = overlay2.secondaryGestureListener;
                        if (closeListener != null) {
                            closeAction = new Pair(ctx.getString(R.string.rc_close), closeListener);
                        }
                        overlay2.showDialog(false, string, sb.toString(), retryAction, closeAction);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                overlay.toastView.setVisibility(8);
                return;
            case 4:
                Context ctx2 = overlay.activityContext;
                boolean z = overlay.keyboardRequested;
                InputView inputView = overlay.inputView;
                // Kind 4 does nothing unless the keyboard was requested. Input is restarted before
                // the IME is asked to show.
                if (z) {
                    InputMethodManager inputMethodManager = (InputMethodManager) ctx2.getSystemService(InputMethodManager.class);
                    if (inputMethodManager != null) {
                        inputMethodManager.restartInput(inputView);
                    }
                    InputMethodManager inputMethodManager2 = (InputMethodManager) ctx2.getSystemService(InputMethodManager.class);
                    // A missing InputMethodManager, or a showSoftInput call that returns false,
                    // leads to the insets controller fallback.
                    if (inputMethodManager2 == null || !inputMethodManager2.showSoftInput(inputView, 0)) {
                        // Fall back to the window insets controller when the IME did not show
                        Window window = overlay.activity.getWindow();
                        // androidx picks the controller by SDK level (35 and up, 30 to 34, or older).
                        new WindowInsetsControllerCompat(window, inputView).show(WindowInsetsCompat.Type.ime());
                    }
                    return;
                }
                return;
            case 5:
                ((RemoteControlOverlay) this.screen).controlPanel.refresh();
                // The control panel is always refreshed. Only below API 30 is the keyboard inset
                // also recomputed by hand.
                if (Build.VERSION.SDK_INT < 30) {
                    ((RemoteControlOverlay) this.screen).updateKeyboardInset();
                    return;
                }
                return;
            case 6:
                RemoteControlOverlay overlay3 = (RemoteControlOverlay) this.screen;
                // The dialog is removed and cleared before isInputReady is read, so the session is
                // told the state after the dialog has closed.
                if (!overlay3.disposed) {
                    LinearLayout linearLayout = overlay3.dialogLayout;
                    if (linearLayout != null) {
                        overlay3.container.removeView(linearLayout);
                    }
                    overlay3.dialogLayout = null;
                    EventSink2 p0 = overlay3.activeSession;
                    if (p0 != null) {
                        p0.setInputReady(overlay3.isInputReady());
                        return;
                    }
                    return;
                }
                return;
            case 7:
                // Kind 7 sends the clipboard text only while gamepadSyncPending is set.
                if (((RemoteControlOverlay) this.screen).gamepadSyncPending) {
                    RemoteControlOverlay overlay4 = (RemoteControlOverlay) this.screen;
                    overlay4.sendClipboardText();
                    return;
                }
                return;
            case 8:
                ((RemoteControlOverlay) this.screen).onDelayedHide();
                return;
            case 9:
                ((RemoteControlOverlay) this.screen).renderScheduled = false;
                EventEncoder eventEncoder = ((RemoteControlOverlay) this.screen).eventEncoder;
                PointerList pending = eventEncoder.takePending();
                if (!pending.isEmpty()) {
                    encoded = eventEncoder.encoder.encode(pending);
                }
                if (encoded != null) {
                    DisplayActivity activity = ((RemoteControlOverlay) this.screen).session.activity;
                    // Sent as WebRTC text (ActionHandler kind 23), or queued on the control
                    // connection (kind 24) when the channel did not take it.
                    if (!((Boolean) new ActionHandler(activity, (byte) 23).invoke(encoded))) {
                        // Fallback used when the kind 23 call returned false.
                        new ActionHandler(activity, (byte) 24).invoke(encoded);
                    }
                    return;
                }
                return;
            default:
                TouchGestureHandler touchGestureHandler = ((RemoteControlOverlay) this.screen).touchController;
                // The long press fires only if the touch is still pending, in TOUCH mode and not
                // cancelled. Setting LONG_PRESSED stops a second run from firing again.
                if (touchGestureHandler.state == TouchState.PENDING && touchGestureHandler.mode == TouchMode.TOUCH && !touchGestureHandler.cancelled) {
                    touchGestureHandler.state = TouchState.LONG_PRESSED;
                    ActionDispatcher dispatcher = touchGestureHandler.viewport;
                    float localX = touchGestureHandler.downX;
                    float localY = touchGestureHandler.downY;
                    RemoteControlOverlay overlay6 = dispatcher.overlay;
                    // The press point is mapped to remote coordinates, and the cursor, haptic
                    // feedback and ripple all use it.
                    Pair remotePoint = overlay6.viewport.mapToRemote(localX, localY);
                    float remoteX = ((Number) remotePoint.getFirst()).floatValue();
                    float remoteY = ((Number) remotePoint.getSecond()).floatValue();
                    overlay6.setCursorPosition(remoteX, remoteY);
                    overlay6.touchOverlay.performHapticFeedback(0);
                    overlay6.showTapRipple(localX, localY);
                    ArrayList messages = new ArrayList();
                    messages.add(new MouseMoveEvent(remoteX, remoteY));
                    // coerceIn(1, 1, 3) gives 1, so one button-1 down and up pair follows the
                    // move, and all three events go out in one sendMessages batch.
                    int n = RangesKt.coerceIn(1, 1, 3);
                    for (; i < n; i++) {
                        messages.add(new ButtonDownEvent(1));
                        messages.add(new ButtonUpEvent(1));
                    }
                    overlay6.sendMessages(messages);
                    return;
                }
                return;
        }
    }
}
