/*
 * Pushes a new alpha into the activity's overlay view and redraws only on change.
 */
package unnamed;

public final class OverlayAlphaUpdater implements Runnable {
    public final AlphaOverlayController owner;
    public final float alpha;

    public OverlayAlphaUpdater(AlphaOverlayController owner, float alpha) {
        this.owner = owner;
        this.alpha = alpha;
    }

    @Override
    public final void run() {
        AlphaOverlay overlay = owner.parent.activity.alphaOverlay;
        // If there is no overlay or it is hidden, the request is dropped and not stored.
        if (overlay == null || !overlay.visible) {
            return;
        }
        AlphaOverlayView view = overlay.view;
        float clampedAlpha = ColorResources.clamp(alpha, 0.0f, 1.0f);
        // Invalidate only when the bounded value differs, so repeated values cause no redraw.
        if (clampedAlpha != view.alpha) {
            view.alpha = clampedAlpha;
            view.invalidate();
        }
    }
}
