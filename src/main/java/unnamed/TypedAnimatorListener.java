/*
 * Listener whose kind picks its behavior: kind 0 resets a view's transition alpha to 1, kind 1
 * tells a target Transition to proceed, and other kinds track an AnimatorSetHolder's started flag
 * and pending count. Each transition-end branch removes this listener, so it runs once per
 * transition.
 */
package unnamed;

import android.view.View;

public final class TypedAnimatorListener extends AnimatorListenerBase
{
  public final byte kind;

  public Object target;

  public TypedAnimatorListener(Object target, byte kind) {
    super();
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onStart() {
    switch (kind) {
      case 2:
      {
        AnimatorSetHolder animatorSetHolder = (AnimatorSetHolder) target;
        // The started flag keeps begin from running twice.
        if (!animatorSetHolder.started) {
          animatorSetHolder.begin();
          animatorSetHolder.started = true;
        }
        return;
      }
      default:
        return;
    }
  }

  @Override
  public final void onTransitionEnd(Transition transition) {
    switch (kind) {
      case 0:
      {
        View view = (View) target;

        ViewAlphaHelper alphaHelper = ViewCompat3.IMPL;

        alphaHelper.setTransitionAlpha(view, 1.0F);
        alphaHelper.getClass();

        transition.removeListener(this);
        return;
      }
      case 1:
        ((Transition)this.target).proceed();
        transition.removeListener(this);
        return;
      default:
      {
        AnimatorSetHolder animatorSetHolder = (AnimatorSetHolder) this.target;
        // finish runs only when the last pending transition ends; with pendingCount 2, the first
        // end leaves 1 and the second reaches 0.
        if (--animatorSetHolder.pendingCount == 0) {
          animatorSetHolder.started = false;
          animatorSetHolder.finish();
        }

        transition.removeListener(this);
        return;
      }
    }
  }

  /**
   * Uses kind 2 with a null target, so target must be set before any callback arrives.
   */
  public TypedAnimatorListener() {
    super();
    this.kind = 2;
  }
}
