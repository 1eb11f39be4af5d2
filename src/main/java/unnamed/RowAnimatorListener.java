/*
 * Listens to one item's move animation for an ItemAnimator. Cancel undoes the translation on each
 * axis whose start offset was non-zero. End detaches the listener, reports the holder finished,
 * drops it from the pending list, and lets the owner check whether all animations are done.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class RowAnimatorListener extends AnimatorListenerAdapter {
    public final ViewPropertyAnimator animator;
    public final ItemAnimator owner;
    public final ConfigBase holder;
    public final int startX;
    public final View view;
    public final int startY;

    public RowAnimatorListener(ItemAnimator itemAnimator, ConfigBase configBase, int i, View view, int i2, ViewPropertyAnimator viewPropertyAnimator) {
        this.owner = itemAnimator;
        this.holder = configBase;
        this.startX = i;
        this.view = view;
        this.startY = i2;
        this.animator = viewPropertyAnimator;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        // An axis with a zero start offset was not moved, so it is left alone.
        if (this.startX != 0) {
            this.view.setTranslationX(0.0f);
        }
        if (this.startY != 0) {
            this.view.setTranslationY(0.0f);
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // Detaching first keeps the shared ViewPropertyAnimator from calling this listener again
        // for the view's later animations.
        this.animator.setListener(null);
        ItemAnimator itemAnimator = this.owner;
        ConfigBase configBase = this.holder;
        itemAnimator.dispatchFinished(configBase);
        itemAnimator.pending.remove(configBase);
        itemAnimator.finishIfDone();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        this.owner.getClass();
    }
}
