/*
 * Click listener that calls one CanvasController action chosen by its variant byte. Variant 0
 * dismisses the overlay, passing true, and any other value dismisses the banner.
 */
package unnamed;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final byte variant;
    public final CanvasController target;

    public ToggleClickListener(CanvasController canvasController, byte variant) {
        this.variant = variant;
        this.target = canvasController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.target.dismissOverlay(true);
                return;
            default:
                this.target.dismissBanner();
                return;
        }
    }
}
