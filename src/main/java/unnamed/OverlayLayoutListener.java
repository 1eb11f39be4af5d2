package unnamed;

import android.view.View;

/**
 * Layout changes of the container under the connection details: the panel was placed for the old
 * size, so a change of size closes it.
 */
public final class OverlayLayoutListener implements View.OnLayoutChangeListener {
    public final ConnectionStatsOverlay overlay;
    public final byte kind;

    public OverlayLayoutListener(ConnectionStatsOverlay overlay, byte kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean resized = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop;
        if (resized && overlay.detailsVisible) {
            overlay.setExpanded(false);
        }
    }
}
