/*
 * Groups ViewAnimation objects and starts or cancels them together, applying a shared start delay,
 * interpolator and listener when start runs. The started flag makes repeated start or cancel calls
 * do nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public final class ViewAnimatorSet
{
  public StateCallbacks listener;

  public Interpolator interpolator;

  public boolean started;

  /**
   * -1 means no delay was set; only non-negative delays are applied.
   */
  public long startDelay = -1L;

  public final AnimatorUpdate updateListener = new AnimatorUpdate(this);

  public final ArrayList animations = new ArrayList();

  public final void cancel() {
    if (!this.started) {
      return;
    }

    for (Object animationObj : this.animations) {
      ((ViewAnimation) animationObj).cancel();
    }

    this.started = false;
  }

  public final void start() {
    if (this.started) {
      return;
    }

    for (Object animationObj : this.animations) {
      ViewAnimation viewAnimation = (ViewAnimation) animationObj;
      if (startDelay >= 0L) {
        viewAnimation.setStartDelay(startDelay);
      }

      Interpolator currentInterpolator = this.interpolator;
      if (currentInterpolator != null) {
        // A view whose reference has cleared is skipped.
        View view = (View)viewAnimation.viewRef.get();
        if (view != null) {
          ViewPropertyAnimator animation = view.animate();
          animation.setInterpolator(currentInterpolator);
        }
      }

      // The shared updateListener is installed only when listener is set, so listener, delay and
      // interpolator must be set before start.
      if (listener != null) {
        viewAnimation.setListener(updateListener);
      }

      View view = (View)viewAnimation.viewRef.get();
      if (view != null) {
        ViewPropertyAnimator animation = view.animate();
        animation.start();
      }
    }

    this.started = true;
  }
}
