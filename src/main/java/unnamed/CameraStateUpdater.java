package unnamed;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Applies one camera event to the activity. Mode 0 is a facing change, 1 is a failure, and any
 * other value is a camera selection.
 */
public final class CameraStateUpdater implements Runnable {
    public final byte mode;
    public final CameraShareActivity activity;
    public final String value;

    public CameraStateUpdater(CameraShareActivity activity, String value, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        String value = this.value;
        CameraShareActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.cameraFacing = value;
                ActivityCameraShareBinding binding;
                // The facing is always stored, but the preview is only mirrored once it has
                // started. Only the value "front" turns mirroring on.
                if (activity.previewStarted) {
                    binding = activity.binding;
                    if (binding == null) {
                        s00.R("binding");
                        throw null;
                    }
                    binding.preview.setMirror(s00.a(value, "front"));
                }
                binding = activity.binding;
                if (binding == null) {
                    s00.R("binding");
                    throw null;
                }
                binding.hintText.setText(R.string.cs_hint);
                break;
            case 1:
                binding = activity.binding;
                if (binding == null) {
                    s00.R("binding");
                    throw null;
                }
                // Only the exact value "permission-denied" shows the permission message. Every
                // other value shows the generic failure text.
                binding.hintText.setText(value.equals("permission-denied") ? R.string.cs_permission_message : R.string.cs_camera_failed);
                break;
            default:
                activity.selectedCameraId = value;
                // A null id clears hasSelectedCamera before the activity is notified of the
                // selection.
                if (value == null) {
                    activity.hasSelectedCamera = false;
                }
                activity.onCameraSelected(value);
        }
    }
}
