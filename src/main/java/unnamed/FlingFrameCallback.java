/*
 * Drives a fling one frame at a time through the Choreographer. Each frame scrolls the
 * CanvasController's motionState by the current velocity times the elapsed time, then decays the
 * velocity and reposts itself. It stops once the speed is low, or when frameScheduled has been
 * cleared elsewhere.
 */
package unnamed;

import android.view.Choreographer;

import kotlin.ranges.RangesKt;

public final class FlingFrameCallback implements Choreographer.FrameCallback {
    public final CanvasController target;

    public FlingFrameCallback(CanvasController canvasController) {
        this.target = canvasController;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        CanvasController canvasController = target;
        // Clearing frameScheduled cancels the fling: this frame returns without scrolling or
        // reposting.
        if (!canvasController.frameScheduled) {
            return;
        }
        
        // Elapsed seconds: the first frame (lastFlingTime 0) assumes 0.016; later frames are
        // clamped to 0.001–0.05, so a 200 ms stall counts as only 0.05.
        float clamp = canvasController.lastFlingTime == 0 ? 0.016f : RangesKt.coerceIn(((float) (frameTimeNanos - canvasController.lastFlingTime)) / 1.0E9f, 0.001f, 0.05f);
        canvasController.lastFlingTime = frameTimeNanos;
        
        // Velocity times seconds, divided by density, gives the scroll step; the controller
        // flushes it later through scheduleFlush.
        canvasController.motionState.addScroll((canvasController.flingX * clamp) / canvasController.density, (canvasController.flingY * clamp) / canvasController.density);
        canvasController.scheduleFlush();
        
        // Exponential decay of the fling velocity; stops once it drops below 40.
        float fExp = (float) Math.exp(-4.5f * clamp);
        // Example: at 0.016 s the factor is exp(-0.072), about 0.93, so 1000 falls to roughly 930.
        canvasController.flingX *= fExp;
        canvasController.flingY *= fExp;
        
        if (((float) Math.hypot(canvasController.flingX, canvasController.flingY)) < 40.0f) {
            // lastFlingTime keeps the last frame time here; it is not reset to 0 when the fling
            // stops.
            canvasController.frameScheduled = false;
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
