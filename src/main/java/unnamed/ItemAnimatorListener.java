/*
 * Finishes one side of a list item change animation when its property animator ends. kind picks
 * whether the old or the new holder of the change is completed. Completing a holder detaches this
 * listener and returns the view to full alpha and zero translation. It then reports the holder
 * finished, drops it from changeAnimations and lets the item animator check whether all work is
 * done.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ItemAnimatorListener extends AnimatorListenerAdapter {
    // 0 finishes the old holder of the change, any other value the new one.
    public final byte kind;
    public final ListItemAnimator itemAnimator;
    public final HolderChange viewHolder;
    public final ViewPropertyAnimator animator;
    public final View view;

    public ItemAnimatorListener(ListItemAnimator itemAnimator, HolderChange change, ViewPropertyAnimator viewPropertyAnimator, View view, byte kind) {
        this.kind = kind;
        this.itemAnimator = itemAnimator;
        this.viewHolder = change;
        this.animator = viewPropertyAnimator;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        View view = this.view;
        ViewPropertyAnimator viewPropertyAnimator = this.animator;
        HolderChange change = this.viewHolder;
        ListItemAnimator itemAnimator = this.itemAnimator;
        switch (this.kind) {
            case 0:
                // The listener is cleared first so later animations run through this view's
                // animator do not call back into this finished change.
                viewPropertyAnimator.setListener(null);
                // Resetting alpha and translation leaves the view at rest, so a reused holder does
                // not keep the animated offsets.
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                itemAnimator.dispatchFinished(change.oldHolder);
                // The holder is removed before finishIfIdle runs, so the idle check no longer
                // counts this change.
                itemAnimator.changeAnimations.remove(change.oldHolder);
                itemAnimator.finishIfIdle();
                return;
            default:
                // Same steps as case 0, applied to newHolder instead of oldHolder.
                viewPropertyAnimator.setListener(null);
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                itemAnimator.dispatchFinished(change.newHolder);
                itemAnimator.changeAnimations.remove(change.newHolder);
                itemAnimator.finishIfIdle();
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Nothing to dispatch when the animation starts.
    }
}
