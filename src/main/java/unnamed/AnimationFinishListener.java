/*
 * Reacts to the end of one item animation on ro, in one of two modes fixed by the constructor.
 * When the animation ends, it detaches itself from the ViewPropertyAnimator, calls c with the
 * holder, removes the holder from q in mode 0 or from o in mode 1, and then calls i. The view's
 * alpha goes back to 1 at the end in mode 0, and on cancel in mode 1.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimationFinishListener extends AnimatorListenerAdapter {
    /**
     * 0 from the first constructor and 1 from the second. The two constructors differ only in the
     * order of the View and ViewPropertyAnimator arguments, so the call site's argument order
     * picks the behaviour.
     */
    public final byte mode;
    public final ro animator;
    public final ConfigBase holder;
    public final View view;
    public final ViewPropertyAnimator propertyAnimator;

    public AnimationFinishListener(ro defaultItemAnimator, ConfigBase viewHolder, ViewPropertyAnimator viewPropertyAnimatorCompat, View view) {
        super();
        this.mode = 0;
        this.animator = defaultItemAnimator;
        this.holder = viewHolder;
        this.propertyAnimator = viewPropertyAnimatorCompat;
        this.view = view;
    }

    public AnimationFinishListener(ro defaultItemAnimator, ConfigBase viewHolder, View view, ViewPropertyAnimator propertyAnimator) {
        super();
        this.mode = 1;
        this.animator = defaultItemAnimator;
        this.holder = viewHolder;
        this.view = view;
        this.propertyAnimator = propertyAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.mode) {
            case 0:
                // Mode 0 leaves a cancelled animation to the adapter's no-op default; the end
                // callback still does the cleanup.
                super.onAnimationCancel(animator);
                break;
            case 1:
                this.view.setAlpha(1.0f);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                // Clearing the listener stops later animations on the same ViewPropertyAnimator
                // from calling back into this instance.
                this.propertyAnimator.setListener(null);
                this.view.setAlpha(1.0f);
                this.animator.c(this.holder);
                this.animator.q.remove(this.holder);
                this.animator.i();
                break;
            case 1:
                this.propertyAnimator.setListener(null);
                this.animator.c(this.holder);
                this.animator.o.remove(this.holder);
                this.animator.i();
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0:
                // In both modes the start callback does nothing beyond a null check on the
                // animator field.
                this.animator.getClass();
                break;
            case 1:
                this.animator.getClass();
                break;
        }
    }
}
