/*
 * Runs one deferred job against a CanvasController, chosen by kind, so the same Runnable type can
 * be posted to handlers and used as an animation end action. The jobs are a no-video watchdog,
 * showing and hiding the toast, re-showing the soft keyboard, removing a dialog, clamping the
 * sidebar, dismissing a banner, flushing batched input and firing a long press. The default kind
 * fades the toast over 200 ms and chains kind 1 as the end action, so the view becomes GONE only
 * after the fade.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.nogms.R;

public final class RemoteControlTask implements Runnable {
    public final byte kind;
    public final CanvasController controller;

    public RemoteControlTask(CanvasController canvasController, byte b) {
        this.kind = b;
        this.controller = canvasController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.kind;
        int i = 0;
        CanvasController canvasController = this.controller;
        switch (b) {
            case 0:
                // The watchdog acts only if no frame made the controller active and the controller
                // is not disposed. In that case it logs the 12000 ms limit.
                if (!canvasController.active && !canvasController.disposed) {
                    Log.w("RemoteControl", "no frame within " + ((int) 12000.0f) + "ms");
                    DisplayActionTask2 displayActionTask2 = canvasController.leftPanelHolder;
                    // The dialog appears only when a retry action exists. The body is the hint, a
                    // blank line, then the tip. A close button is added only when rightPanelHolder
                    // is set; otherwise a null pair is passed.
                    if (displayActionTask2 != null) {
                        Context context = canvasController.context;
                        String string3 = context.getString(R.string.rc_status_no_video);
                        string3.getClass();
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getString(R.string.rc_status_no_video_hint));
                        sb.append("\n\n");
                        sb.append(context.getString(R.string.rc_anywhere_tailscale_tip));
                        String string4 = sb.toString();
                        Pair retryPair = new Pair(context.getString(R.string.rc_status_retry), displayActionTask2);
                        DisplayActionTask2 displayActionTask22 = canvasController.rightPanelHolder;
                        Pair pair = displayActionTask22 != null ? new Pair(context.getString(R.string.rc_close), displayActionTask22) : null;
                        canvasController.showDialog(false, string3, string4, retryPair, pair);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // GONE, so the hidden toast takes no layout space.
                canvasController.toastView.setVisibility(View.GONE);
                return;
            case 2:
                Context context2 = canvasController.context;
                // Nothing happens unless the controller believes the keyboard should be visible.
                if (canvasController.imeVisible) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context2.getSystemService(InputMethodManager.class);
                    if (inputMethodManager != null) {
                        // Restarting input refreshes the connection of inputWrapper before asking
                        // for the keyboard.
                        inputMethodManager.restartInput(canvasController.inputWrapper);
                    }
                    InputMethodManager inputMethodManager2 = (InputMethodManager) context2.getSystemService(InputMethodManager.class);
                    // If there is no InputMethodManager or showSoftInput returns false, the window
                    // insets controller is asked to show the IME instead.
                    if (inputMethodManager2 == null || !inputMethodManager2.showSoftInput(canvasController.inputWrapper, 0)) {
                        Window window = canvasController.activity.getWindow();
                        new WindowInsetsControllerCompat(window, canvasController.inputWrapper).show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // After disposal the dialog is neither removed nor reported.
                if (canvasController.disposed) {
                    return;
                }
                LinearLayout linearLayout = canvasController.dialogLayout;
                if (linearLayout != null) {
                    canvasController.container.removeView(linearLayout);
                }
                // The field is cleared even when no dialog was attached, so isInteractive is
                // computed as if no dialog exists.
                canvasController.dialogLayout = null;
                EventChannel eventChannel = canvasController.popupMenu;
                if (eventChannel != null) {
                    eventChannel.notifyInteractive(canvasController.isInteractive());
                    return;
                }
                return;
            case 4:
                canvasController.sidebar.clampToBounds();
                // On API 30 and above only the clamp runs. updateKeyboardInset is called only on
                // older releases.
                if (Build.VERSION.SDK_INT >= 30) {
                    return;
                }
                canvasController.updateKeyboardInset();
                return;
            case 5:
                canvasController.dismissBanner();
                return;
            case 6:
                String string2;
                // The scheduled flag is cleared before draining, so an event queued after this
                // point can schedule its own flush.
                canvasController.flushScheduled = false;
                ScrollAccumulator motionState = canvasController.motionState;
                List allPendingGesturalActions = motionState.drain();
                // An empty batch sends nothing. Otherwise the drained actions are encoded into one
                // string and posted on the desktop-input channel.
                if (!allPendingGesturalActions.isEmpty()) {
                    string2 = motionState.serializer.encodeEvents(allPendingGesturalActions);
                } else {
                    string2 = null;
                }
                if (string2 != null) {
                    canvasController.callbacks.postToChannel("desktop-input", string2);
                    return;
                }
                return;
            case 7:
                TouchGestureHandler gestureRecognizer = canvasController.gestureHandler;
                // The long press fires only while the gesture is still pending, in touch mode and
                // In every other case this task does nothing.
                if (gestureRecognizer.state == GestureState.PENDING && gestureRecognizer.mode == InputMode.TOUCH) {
                    // Moving to LONG_PRESSED means a repeated run of this task fails the PENDING
                    // test and does nothing.
                    gestureRecognizer.state = GestureState.LONG_PRESSED;
                    CanvasController canvasController2 = gestureRecognizer.viewport.canvas;
                    float f = gestureRecognizer.downX;
                    float f2 = gestureRecognizer.downY;
                    // The down point is mapped through viewportAnimator for the remote cursor,
                    // while the ripple uses the unmapped view coordinates.
                    Pair mapPoint = canvasController2.viewportAnimator.transform(f, f2);
                    float floatValue = ((Number) mapPoint.getFirst()).floatValue();
                    float floatValue2 = ((Number) mapPoint.getSecond()).floatValue();
                    canvasController2.setCursorPosition(floatValue, floatValue2);
                    canvasController2.touchLayer.performHapticFeedback(0);
                    canvasController2.showTapRipple(f, f2);
                    ArrayList newList = new ArrayList();
                    newList.add(new MouseMoveEvent(floatValue, floatValue2));
                    // coerceIn(1, 1, 3) is 1, so the loop adds one press and release of button 1.
                    // The list sent is move, down, up.
                    int clamp = RangesKt.coerceIn(1, 1, 3);
                    while (i < clamp) {
                        newList.add(new ButtonDownEvent(1));
                        newList.add(new ButtonUpEvent(1));
                        i++;
                    }
                    canvasController2.sendEvents(newList);
                    return;
                }
                return;
            default:
                // withEndAction posts kind 1 only after the fade finishes.
                canvasController.toastView.animate().alpha(0.0f).setDuration(200L).withEndAction(new RemoteControlTask(canvasController, (byte) 1)).start();
                return;
        }
    }
}
