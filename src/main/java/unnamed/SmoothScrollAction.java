/*
 * Holds a pending RecyclerView smooth-scroll request and applies it on each applyTo call. A
 * non-negative targetPosition is used up, reset to -1, and jumps the list to that position.
 * Otherwise a changed request with a positive duration starts a fling by dx and dy. changed marks
 * a pending request and is cleared once it has been applied.
 */
package unnamed;

import android.util.Log;
import android.view.animation.BaseInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public final class SmoothScrollAction {
  public int targetPosition;
  public int dx;
  public int dy;
  public int duration;
  public BaseInterpolator interpolator;
  public boolean changed;
  public int consecutiveUpdates;

  public final void applyTo(RecyclerView rv) {
    if (targetPosition >= 0) {
      int position = targetPosition;
      targetPosition = -1;
      rv.jumpToPositionForSmoothScroller(position);
      changed = false;
      return;
    }

    // When nothing has changed, the frequency counter goes back to zero.
    if (!changed) {
      consecutiveUpdates = 0;
      return;
    }

    BaseInterpolator baseInterpolator = this.interpolator;
    // Both checks return before scrolling and leave changed set, so the same invalid request is
    // rejected again on the next call.
    if (baseInterpolator != null && this.duration < 1) {
      Logger.error("If you provide an interpolator, you must set a positive duration");
      return;
    }

    int duration = this.duration;
    if (duration < 1) {
      Logger.error("Scroll duration must be a positive number");
      return;
    }

    rv.mViewFlinger.smoothScrollBy(this.dx, this.dy, duration, interpolator);

    // Counts applied updates in a row; the eleventh and each one after it log a warning until an
    // unchanged call resets the count.
    if (++consecutiveUpdates > 10) {
      Log.e(
          "RecyclerView",
          "Smooth Scroll action is being updated too frequently. Make sure you are not changing it unless necessary"
      );
    }

    changed = false;
  }
}
