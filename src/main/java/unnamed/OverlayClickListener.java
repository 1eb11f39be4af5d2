package unnamed;

import android.view.View;

/**
 * Taps of the connection chip (kind 1: opens or closes the details) and of the open details panel
 * (any other kind: closes it).
 */
public final class OverlayClickListener implements View.OnClickListener {
    public final ConnectionStatsOverlay overlay;
    public final byte kind;

    public OverlayClickListener(ConnectionStatsOverlay overlay, byte kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            overlay.setExpanded(!overlay.detailsVisible);
        } else {
            overlay.setExpanded(false);
        }
    }
}
