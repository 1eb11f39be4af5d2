package unnamed;

import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Applies one camera-share event to the activity. Mode 0 is the camera that was opened, 1 is a
 * failure, and any other value is the viewer's name (null once the viewer has left).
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
                CameraShareBinding binding;
                // The preview is only mirrored once it has started. Only the value "front" turns
                // mirroring on.
                if (activity.cameraStarted) {
                    binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding.previewRenderer.setMirror(Intrinsics.areEqual(value, "front"));
                }
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.textShareHint.setText(R.string.cs_hint);
                break;
            case 1:
                binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Only the exact value "permission-denied" shows the permission message. Every
                // other value shows the generic failure text.
                binding.textShareHint.setText(value.equals("permission-denied") ? R.string.cs_permission_message : R.string.cs_camera_failed);
                break;
            default:
                activity.peerName = value;
                // A viewer that has left no longer talks.
                if (value == null) {
                    activity.isTalking = false;
                }
                activity.updateStatus(value);
        }
    }
}
