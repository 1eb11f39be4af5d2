/*
 * Forwards touches to a child view. A gesture starts only on a down inside the hit rectangle;
 * moves, ups and cancels are then forwarded while pressed, with a touch-slop margin around the hit
 * rectangle before the pointer counts as having left it. Forwarded events are moved into the
 * child's coordinates.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public final class ExpandedTouchDelegate extends TouchDelegate {
    public final Rect childBounds;
    public final View delegateView;
    public final Rect expandedBounds;
    public final Rect hitBounds;
    public boolean pressed;
    public final int touchSlop;

    public ExpandedTouchDelegate(Rect rect, Rect rect2, View view) {
        super(rect, view);
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        Rect rect3 = new Rect();
        this.hitBounds = rect3;
        this.expandedBounds = new Rect();
        this.childBounds = new Rect();
        rect3.set(rect);
        this.expandedBounds.set(rect);
        // Negative insets grow the rectangle by the touch slop on every side.
        this.expandedBounds.inset(-this.touchSlop, -this.touchSlop);
        this.childBounds.set(rect2);
        this.delegateView = view;
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int action = motionEvent.getAction();
        boolean delegate = true;
        boolean inBounds;
        if (action != 0) {
            if (action != 1 && action != 2) {
                if (action != 3) {
                    inBounds = true;
                    delegate = false;
                } else {
                    delegate = this.pressed;
                    this.pressed = false;
                    inBounds = true;
                }
            } else {
                delegate = this.pressed;
                // Once pressed, a pointer outside the expanded bounds is forwarded with its true
                // offset, so the child sees it leave.
                inBounds = !delegate || this.expandedBounds.contains(x, y);
            }
        } else if (this.hitBounds.contains(x, y)) {
            this.pressed = true;
            inBounds = true;
        } else {
            this.pressed = false;
            inBounds = true;
            delegate = false;
        }
        if (delegate) {
            Rect rect = this.childBounds;
            View view = this.delegateView;
            // Inside the expanded bounds but off the child, the event is moved to the child's
            // center; e.g. a 40x40 child gets (20, 20). Otherwise it is shifted by the child's
            // left and top, so (110, 130) over a child at (100, 100) becomes (10, 30).
            if (inBounds && !rect.contains(x, y)) {
                motionEvent.setLocation(view.getWidth() / 2, view.getHeight() / 2);
            } else {
                motionEvent.setLocation(x - rect.left, y - rect.top);
            }
            return view.dispatchTouchEvent(motionEvent);
        }
        return false;
    }
}
