/*
 * Animator listener with two uses, chosen by constructor. Mode 0 gives a View a hardware layer
 * during the animation and restores full alpha at the end. Mode 1 updates a FastScroller's state
 * when its show/hide animation ends. In mode 0, wasCancelled records that a layer was added; in
 * mode 1, it records that the animation was cancelled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.WeakHashMap;

public final class ToggleAnimatorListener extends AnimatorListenerAdapter {
    public final byte mode;
    public final Object target;
    public boolean wasCancelled;

    public ToggleAnimatorListener(View view) {
        super();
        this.wasCancelled = false;
        this.mode = 0;
        this.target = view;
    }

    public ToggleAnimatorListener(FastScroller fastScroller) {
        super();
        this.wasCancelled = false;
        this.mode = 1;
        this.target = fastScroller;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        byte b = this.mode;
        Object obj = this.target;
        switch (b) {
            case 0:
                View view = (View) obj;
                ViewCompat3.impl.setAlpha(view, 1.0f);
                // The layer is removed only when onAnimationStart added it.
                if (this.wasCancelled) {
                    view.setLayerType(0, null);
                }
                break;
            default:
                FastScroller fastScroller = (FastScroller) obj;
                // A cancelled run ends without any state change, and the flag is cleared for the
                // next run.
                if (this.wasCancelled) {
                    this.wasCancelled = false;
                    return;
                } else if (((Float) fastScroller.showHideAnimator.getAnimatedValue()).floatValue() == 0.0f) {
                    fastScroller.animationState = 0;
                    fastScroller.setState(0);
                    return;
                } else {
                    fastScroller.animationState = 2;
                    fastScroller.scrollView.invalidate();
                    return;
                }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        switch (this.mode) {
            case 1 -> {
                this.wasCancelled = true;
            }
            default -> {
                super.onAnimationCancel(animator);
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0 -> {
                View view = (View) this.target;
                WeakHashMap weakHashMap = ViewCompat2.viewMap;
                // A hardware layer is added only for views with overlapping rendering and no layer
                // yet, so an existing layer type is never replaced.
                if (view.hasOverlappingRendering() && view.getLayerType() == 0) {
                    this.wasCancelled = true;
                    int layerType = View.LAYER_TYPE_HARDWARE;
                    view.setLayerType(layerType, null);
                }
            }
            default -> {
                super.onAnimationStart(animator);
            }
        }
    }
}
