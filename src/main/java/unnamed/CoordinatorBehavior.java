/*
 * Base class of coordinator behaviours whose hooks all do nothing by default. Each query returns
 * false, and each callback is empty, with two exceptions: saveState returns an empty state, and
 * onNestedScroll marks the offered scroll as consumed. Subclasses override only the hooks they
 * need, and every other hook keeps these inert defaults.
 */
package unnamed;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
    public boolean canScroll(View view) {
        return false;
    }

    public void onViewDetached(View view) {
    }

    public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams coordinatorParams) {
    }

    public boolean dependsOn(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        return false;
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        return false;
    }

    public boolean layoutChild(CoordinatorLayout coordinatorLayout, View child, int direction) {
        return false;
    }

    public boolean measureChild(CoordinatorLayout coordinatorLayout, View child, int widthSpec, int widthUsed, int heightSpec) {
        return false;
    }

    public boolean isSwipeDismissible(View view) {
        return false;
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View view, View target, int dx, int dy, int[] consumed, int type) {
    }

    /**
     * Adds the offered dx and dy to the consumed totals, so the scroll is reported as fully used.
     * For example, consumed {0, 0} with dy 30 becomes {0, 30}.
     */
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View view, int mode, int dx, int dy, int[] consumed) {
        consumed[0] = consumed[0] + dx;
        consumed[1] = consumed[1] + dy;
    }

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View view) {
    }

    public void restoreState(View view, Parcelable state) {
    }

    public Parcelable saveState(View view) {
        // Returns the framework's empty saved state, so a behaviour that stores nothing still
        // hands back a valid Parcelable.
        return View.BaseSavedState.EMPTY_STATE;
    }

    public boolean onStartNestedScroll(View target, int axes, int type) {
        return false;
    }

    public void onNestedScrollAccepted(View child, View target, int type) {
    }

    public boolean interceptTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
