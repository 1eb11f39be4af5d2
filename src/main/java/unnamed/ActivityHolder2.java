package unnamed;

import net.obvolia.anydisplay.CameraShareActivity;

/**
 * Hands the camera-share screen to CameraShareHost, whose background work posts its screen updates
 * to it through runOnUiThread.
 */
public final class ActivityHolder2 {
    public final CameraShareActivity activity;

    public ActivityHolder2(CameraShareActivity activity) {
        this.activity = activity;
    }
}
