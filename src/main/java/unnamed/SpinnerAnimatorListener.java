/*
 * Advances a spinner each time its animator repeats. It sets the end state of the finished cycle,
 * makes the start values the new previous values, and moves to the next color. It then either
 * restarts the animator when a restart was requested or counts one more cycle in progress. A start
 * resets progress to 0.
 */
package unnamed;

import android.animation.Animator;

public final class SpinnerAnimatorListener implements Animator.AnimatorListener {
    public final SpinnerController controller;
    public final SpinnerState state;

    public SpinnerAnimatorListener(SpinnerController spinnerController, SpinnerState spinnerState) {
        this.controller = spinnerController;
        this.state = spinnerState;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
        SpinnerController spinnerController = this.controller;
        SpinnerState spinnerState = this.state;
        // Fraction 1.0 applies the end of the cycle that just finished, before the start values
        // are copied.
        spinnerController.update(1.0f, spinnerState, true);
        spinnerState.prevA = spinnerState.startA;
        spinnerState.prevB = spinnerState.startB;
        spinnerState.prevC = spinnerState.startC;
        // The color index wraps around. With 4 colors, index 3 moves to 0.
        spinnerState.setColorIndex((spinnerState.index + 1) % spinnerState.colors.length);
        if (spinnerController.restartRequested) {
            spinnerController.restartRequested = false;
            // Cancelling and starting again resets the run to a fresh 1332 ms cycle. The start
            // sets progress back to 0 through onAnimationStart.
            animator.cancel();
            animator.setDuration(1332L);
            animator.start();
            if (spinnerState.restart) {
                spinnerState.restart = false;
                return;
            }
            return;
        }
        // Without a restart, progress counts repeats since the last start.
        spinnerController.progress += 1.0f;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        this.controller.progress = 0.0f;
    }
}
