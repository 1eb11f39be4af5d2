/*
 * Drives a repeating spinner animation. On each repeat, the ring's trim and rotation are applied
 * at full progress, saved as the next cycle's starting values, and the colour advances by one.
 * While finishing is false the drawable's rotation count grows. When finishing is set, the flag is
 * cleared, the animator is restarted with a 1332 ms duration and the arrow is hidden.
 */
package unnamed;

import android.animation.Animator;

public final class IndicatorAnimatorListener implements Animator.AnimatorListener {
    public final SpinnerDrawable host;
    public final SpinnerRing item;

    public IndicatorAnimatorListener(SpinnerDrawable drawable, SpinnerRing ring) {
        this.host = drawable;
        this.item = ring;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        final SpinnerDrawable drawable = this.host;
        final SpinnerRing ring = this.item;
        drawable.applyTransformation(1.0f, ring, true);
        ring.startingStart = ring.startTrim;
        ring.startingEnd = ring.endTrim;
        ring.startingRotation = ring.rotation;
        // The index wraps around the colour list; for example, with 3 colours index 2 becomes 0.
        ring.setColorIndex((ring.colorIndex + 1) % ring.colors.length);
        if (!drawable.finishing) {
            drawable.rotationCount += 1.0f;
            return;
        }
        drawable.finishing = false;
        animator.cancel();
        animator.setDuration(1332L);
        animator.start();
        if (ring.showArrow) {
            ring.showArrow = false;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.host.rotationCount = 0.0f;
    }
}
