/*
 * Zero-argument task that, on invoke, expands or collapses a remote toolbar depending on its mode
 * byte.
 */
package unnamed;

public final class DeferredVisibilityTask implements Task2 {
    public final byte mode;
    public final RemoteToolbar toolbar;

    public DeferredVisibilityTask(RemoteToolbar toolbar, byte mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }

    @Override
    public final Object invoke() {
        qs0 unit;
        byte mode = this.mode;
        unit = qs0.a;
        RemoteToolbar toolbar = this.toolbar;
        switch (mode) {
            case 0:
                toolbar.setCollapsed(false);
                break;
            default:
                // Visibility 0 is View.VISIBLE, so any nonzero mode collapses the toolbar only
                // while its collapse button is not visible; otherwise nothing changes.
                if (toolbar.collapseButton.getVisibility() != 0) {
                    toolbar.setCollapsed(true);
                    break;
                }
        }
        return unit;
    }
}
