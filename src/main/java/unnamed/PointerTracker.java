/*
 * Tracks one pointer gesture and sends it through the overlay's event encoder. startLookingAt
 * cancels any pending release task, sends a pointer-down at the down position when step is 0, and
 * raises the step level. moveBy sends each movement with both the content position and the delta
 * rotated for the viewport. stop cancels the release task, lowers the step to 0 and returns to
 * IDLE. stepUp and stepDown clamp the target to 0..2 and send the step messages only when the
 * level changes in their own direction.
 */
package unnamed;

public final class PointerTracker {
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    /**
     * Current level, starting at 0 and kept within 0..2 by stepUp and stepDown.
     */
    public int step;
    public final ActionDispatcher owner;
    public final float threshold;
    public TapState state;

    public PointerTracker(ActionDispatcher actionDispatcher, float f) {
        this.owner = actionDispatcher;
        this.threshold = f;
        this.state = TapState.IDLE;
    }

    public final void startLookingAt(int i) {
        RemoteControlOverlay remoteControlOverlay = this.owner.overlay;
        remoteControlOverlay.handler.removeCallbacks(remoteControlOverlay.releaseTask);
        this.state = TapState.LOOKING;
        if (this.step == 0) {
            float f = this.downX;
            float f2 = this.downY;
            ValuePair point = remoteControlOverlay.viewport.toContentPoint(f, f2);
            float fFloatValue = ((Number) point.first).floatValue();
            float fFloatValue2 = ((Number) point.second).floatValue();
            remoteControlOverlay.eventEncoder.pointerDown(fFloatValue, fFloatValue2);
        }
        // At least one step is requested, so startLookingAt(0) behaves like startLookingAt(1).
        stepUp(Math.max(1, i));
    }

    public final void stop() {
        RemoteControlOverlay remoteControlOverlay = this.owner.overlay;
        remoteControlOverlay.handler.removeCallbacks(remoteControlOverlay.releaseTask);
        stepDown(0);
        this.state = TapState.IDLE;
    }

    public final void moveBy(float f, float f2) {
        float f3 = f - this.lastX;
        float f4 = f2 - this.lastY;
        this.lastX = f;
        this.lastY = f2;
        // Zero motion sends nothing, but lastX and lastY are still updated first, so the next
        // delta is measured from here.
        if (f3 != 0.0f || f4 != 0.0f) {
            RemoteControlOverlay remoteControlOverlay = this.owner.overlay;
            Viewport viewport = remoteControlOverlay.viewport;
            ValuePair delta = DisplayUtils.normalizedPoint(f3, f4, viewport.rotation);
            // A null delta from normalizedPoint skips both the move event and the render.
            if (delta != null) {
                float fFloatValue = ((Number) delta.first).floatValue();
                float fFloatValue2 = ((Number) delta.second).floatValue();
                ValuePair point = viewport.toContentPoint(f, f2);
                float fFloatValue3 = ((Number) point.first).floatValue();
                float fFloatValue4 = ((Number) point.second).floatValue();
                remoteControlOverlay.eventEncoder.pointerMove(fFloatValue3, fFloatValue4, fFloatValue, fFloatValue2);
                remoteControlOverlay.scheduleRender();
            }
        }
    }

    public final void stepUp(int i) {
        // For example, stepUp(5) from step 0 clamps to 2 and sends the messages from 0 to 2, while
        // stepUp(1) from step 2 does nothing.
        int iH = Ranges.coerceIn(i, 0, 2);
        int i2 = this.step;
        if (iH > i2) {
            StepList steps = DisplayUtils.stepsBetween(i2, iH);
            this.step = iH;
            if (!steps.isEmpty()) {
                this.owner.overlay.sendMessages(steps);
            }
        }
    }

    public final void stepDown(int i) {
        int iH = Ranges.coerceIn(i, 0, 2);
        int i2 = this.step;
        // Moves only downward. step is set before sending, so it already holds the new level when
        // the messages go out.
        if (iH < i2) {
            StepList steps = DisplayUtils.stepsBetween(i2, iH);
            this.step = iH;
            if (!steps.isEmpty()) {
                this.owner.overlay.sendMessages(steps);
            }
        }
    }
}
