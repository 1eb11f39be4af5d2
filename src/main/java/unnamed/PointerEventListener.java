/*
 * Turns each touch event into one call to canvas.gestureHandler.onPointerEvent, passing a
 * TouchAction, the position and id of every pointer, and the event time. Actions outside the six
 * mapped ones end the call early.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The remote-control touch layer: every pointer of a touch event goes to the canvas's gesture
 * handler. Hover and other actions are consumed without effect.
 */
public final class PointerEventListener implements View.OnTouchListener {
    public final CanvasController canvas;

    public PointerEventListener(CanvasController canvas) {
        this.canvas = canvas;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        TouchAction action;
        // The masked action drops the pointer-index bits, so a second finger going down matches
        // ACTION_POINTER_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = TouchAction.DOWN;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = TouchAction.POINTER_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                action = TouchAction.MOVE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = TouchAction.POINTER_UP;
                break;
            case MotionEvent.ACTION_UP:
                action = TouchAction.UP;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = TouchAction.CANCEL;
                break;
            default:
                // Returning true consumes hover and other actions, so they do not reach views
                // below.
                return true;
        }
        ArrayList samples = new ArrayList(event.getPointerCount());
        // Every pointer is sent, not only the one that changed. On POINTER_UP, the lifted pointer
        // is still in the list.
        for (int i = 0; i < event.getPointerCount(); i++) {
            samples.add(new PointerSample(event.getX(i), event.getY(i), event.getPointerId(i)));
        }
        canvas.gestureHandler.onPointerEvent(action, samples, event.getEventTime());
        return true;
    }
}
