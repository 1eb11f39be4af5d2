package unnamed;

/**
 * Posts a level to the preview's LevelView and does nothing until the camera link exists and is
 * ready.
 */
public final class SetLevelTask
implements Runnable {
    public final float level;
    public final CameraViewRecorder target;

    public SetLevelTask(CameraViewRecorder target, float f) {
        this.target = target;
        this.level = f;
    }

    @Override
    public final void run() {
        CameraPreviewLink cameraLink = this.target.session.preview.cameraLink;
        if (cameraLink != null && cameraLink.ready) {
            LevelView levelView = cameraLink.level;
            // Levels outside [0, 1] are clamped. An unchanged value skips invalidate, so repeated
            // levels cause no redraw.
            float clamped = RangeHelpers.clamp(this.level, 0.0f, 1.0f);
            if (clamped != levelView.surfaceParent) {
                levelView.surfaceParent = clamped;
                levelView.invalidate();
            }
        }
    }
}
