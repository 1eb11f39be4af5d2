/*
 * Deferred task that pushes a level into the camera link's indicator view. It does nothing until
 * the link exists and is ready.
 */
package unnamed;

import kotlin.ranges.RangesKt;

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
        CameraViewLink cameraLink = this.target.bridge.activity.cameraLink;
        if (cameraLink != null && cameraLink.ready) {
            LevelView levelView = cameraLink.indicator;
            // A level of 1.4 becomes 1.0. The view is redrawn only when the clamped value differs
            // from its current progress.
            float clamped = RangesKt.coerceIn(this.level, 0.0f, 1.0f);
            if (clamped != levelView.progress) {
                levelView.progress = clamped;
                levelView.invalidate();
            }
        }
    }
}
