/*
 * Animator listener holding a PointState; it overrides no callbacks, so every event is ignored.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;

public final class ViewBoundsAnimatorListener extends AnimatorListenerAdapter {
  private PointState mViewBounds;
  
  public ViewBoundsAnimatorListener(PointState viewBounds) {
    this.mViewBounds = viewBounds;
  }
}
