/*
 * Listener that makes the referenced view visible in onStart, then applies the stored visibility
 * in onEnd unless onCancel ran first.
 */
package unnamed;

public final class VisibilityListener extends Coroutines {
    public final ViewRef target;
    public final byte visibility;
    public boolean canceled;

    public VisibilityListener(ViewRef target, int targetVisibility) {
        this.target = target;
        this.visibility = (byte) targetVisibility;
        this.canceled = false;
    }

    @Override
    public final void onStart() {
        // 0 is View.VISIBLE, so the view shows while running, whatever its target visibility.
        this.target.view.setVisibility(0);
    }

    @Override
    public final void onEnd() {
        if (!this.canceled) {
            this.target.view.setVisibility(this.visibility);
        }
    }

    @Override
    public final void onCancel() {
        this.canceled = true;
    }
}
