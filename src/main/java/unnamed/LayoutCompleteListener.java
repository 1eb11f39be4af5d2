/*
 * After each global layout pass of the observed tree, asks the remote control overlay to recompute
 * its keyboard inset.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class LayoutCompleteListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RemoteControlOverlay host;

    public LayoutCompleteListener(RemoteControlOverlay host) {
        this.host = host;
    }

    @Override
    public final void onGlobalLayout() {
        host.updateKeyboardInset();
    }
}
