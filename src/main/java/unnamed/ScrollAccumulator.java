/*
 * Collects pointer input between sends. setAnchor stores the latest position and addScroll adds up
 * scroll deltas. drain returns the pending move first and then a wheel event carrying the
 * whole-number part of the scroll, keeping the fraction for later.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.ranges.RangesKt;

public final class ScrollAccumulator {
    public final EventSerializer serializer = new EventSerializer();
    public MouseMoveEvent touch;
    public float scrollX;
    public float scrollY;

    public final List drain() {
        ArrayList actionList = new ArrayList();
        MouseMoveEvent touch = this.touch;
        if (touch != null) {
            actionList.add(touch);
        }
        this.touch = null;
        // The cast truncates toward zero: 2.7 yields 2 with 0.7 carried over, and -2.7 yields -2
        // with -0.7 carried over.
        int n = (int)this.scrollX;
        int n2 = (int)this.scrollY;
        if (n != 0 || n2 != 0) {
            WheelEvent scrollDelta = new WheelEvent(n, n2);
            actionList.add(scrollDelta);
            // Only the amount already sent is subtracted, so small deltas add up across drains
            // instead of being lost.
            this.scrollX -= (float)n;
            this.scrollY -= (float)n2;
        }
        return actionList;
    }

    /**
     * Coordinates are clamped to 0..1 and replace any move not yet drained, so only the latest
     * position is sent.
     */
    public final void setAnchor(float f, float f2) {
        this.touch = new MouseMoveEvent(RangesKt.coerceIn(f, 0.0f, 1.0f), RangesKt.coerceIn(f2, 0.0f, 1.0f));
    }

    /** A fling frame's scroll (FlingFrameCallback): added like any other scroll. */
    public final void applyDelta(float dx, float dy) {
        addScroll(dx, dy);
    }

    public final void addScroll(float f, float f2) {
        // NaN and infinite deltas fail this check and are ignored, so they cannot corrupt the
        // running totals.
        if (Math.abs(f) <= Float.MAX_VALUE) {
            this.scrollX += f;
        }
        if (Math.abs(f2) <= Float.MAX_VALUE) {
            this.scrollY += f2;
        }
    }
}
