/*
 * Finishes one side of a change animation when its ViewPropertyAnimator ends. The opcode picks the
 * side: 0 acts on the change's old holder and any other value acts on its new holder. Apart from
 * that choice, both paths restore the animated view and then update the host ItemAnimator's
 * bookkeeping in the same order.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final byte opcode;
    public final ChangeInfo holder;
    public final ItemAnimator host;
    public final ViewPropertyAnimator animator;
    public final View view;

    public AnimatorEndListener(ItemAnimator baseItemAnimator, ChangeInfo changeInfo, ViewPropertyAnimator viewPropertyAnimator, View view, byte b) {
        this.opcode = b;
        this.host = baseItemAnimator;
        this.holder = changeInfo;
        this.animator = viewPropertyAnimator;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        byte b = this.opcode;
        ChangeInfo changeInfo = this.holder;
        ItemAnimator baseItemAnimator = this.host;
        View view = this.view;
        ViewPropertyAnimator viewPropertyAnimatorAnimate = this.animator;
        switch (b) {
            case 0:
                // Clearing the listener first keeps later animations on this view's animator from
                // calling back here. Alpha and translation then return to their resting values of
                // 1 and 0.
                viewPropertyAnimatorAnimate.setListener(null);
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                // The holder is reported finished and removed from changeAnimations. Only after
                // that removal is dispatchFinishedWhenDone called.
                baseItemAnimator.dispatchFinished(changeInfo.oldHolder);
                baseItemAnimator.changeAnimations.remove(changeInfo.oldHolder);
                baseItemAnimator.dispatchFinishedWhenDone();
                break;
            default:
                viewPropertyAnimatorAnimate.setListener(null);
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                baseItemAnimator.dispatchFinished(changeInfo.newHolder);
                baseItemAnimator.changeAnimations.remove(changeInfo.newHolder);
                baseItemAnimator.dispatchFinishedWhenDone();
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        byte b = this.opcode;
        ItemAnimator baseItemAnimator = this.host;
        switch (b) {
            case 0:
                baseItemAnimator.getClass();
                break;
            default:
                baseItemAnimator.getClass();
                break;
        }
    }

}
