/*
 * Turns mouse-wheel and trackpad scroll events on a view into canvas scrolling. The pointer
 * position is mapped through the viewport's zoom transform and becomes the anchor, the scaled
 * scroll amounts are added to the accumulator, and a flush is scheduled.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class ScrollWheelListener implements View.OnGenericMotionListener {
    public final CanvasController host;

    public ScrollWheelListener(CanvasController canvasController) {
        this.host = canvasController;
    }

    @Override
    public final boolean onGenericMotion(View view, MotionEvent event) {
        CanvasController canvasController = this.host;
        ZoomTransform zoomTransform = canvasController.viewportAnimator;
        ScrollAccumulator scrollTracker = canvasController.motionState;
        // Returning false for anything other than ACTION_SCROLL leaves those events unconsumed for
        // other handlers.
        if (event.getActionMasked() != MotionEvent.ACTION_SCROLL) {
            return false;
        }
        float axisValue = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        float axisValue2 = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
        scrollTracker.setAnchor(((Number) zoomTransform.transform(event.getX(), event.getY()).getFirst()).floatValue(), ((Number) zoomTransform.transform(event.getX(), event.getY()).getSecond()).floatValue());
        // Axis values are multiplied by 40 and the horizontal one is negated. For example, a
        // VSCROLL of 1.0 adds 40 to the second argument, and an HSCROLL of 1.0 adds −40 to the
        // first.
        scrollTracker.addScroll(-axisValue2 * 40.0f, axisValue * 40.0f);
        canvasController.scheduleFlush();
        return true;
    }
}
