package unnamed;

import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import java.util.Collections;

/**
 * Camera state callback of a UsbWebcamEncoder. Once the camera opens, a capture session is made with
 * the encoder's input surface as its only output; on a disconnect or an error the device is closed
 * and the owner reports the failure.
 */
public final class WebcamStateCallback extends CameraDevice.StateCallback {
    public final UsbWebcamEncoder owner;

    public WebcamStateCallback(UsbWebcamEncoder owner) {
        this.owner = owner;
    }
    @Override
    public final void onOpened(CameraDevice device) {
        // A device that finishes opening after the owner stopped is closed and never stored.
        if (!owner.running) {
            device.close();
            return;
        }
        owner.cameraDevice = device;
        Surface encoderSurface = owner.inputSurface;
        // Without an encoder surface the device stays open and stored, but no session is made.
        if (encoderSurface == null) return;
        try {
            // The encoder surface is the only output, and callbacks run on the owner's handler.
            device.createCaptureSession(Collections.singletonList(encoderSurface),
                    new CaptureSessionCallback(owner, device, encoderSurface),
                    owner.handler);
        } catch (Exception e) {
            android.util.Log.e("UsbWebcamEncoder", "createCaptureSession failed", e);
            owner.postFailure("camera-error");
        }
    }
    @Override
    public final void onDisconnected(CameraDevice device) {
        android.util.Log.w("UsbWebcamEncoder", "camera disconnected (evicted)");
        device.close();
        // Cleared only if still current, so a late callback for an old device leaves a newer one
        // in place.
        if (owner.cameraDevice == device) owner.cameraDevice = null;
        owner.postFailure("camera-in-use");
    }
    @Override
    public final void onError(CameraDevice device, int error) {
        android.util.Log.e("UsbWebcamEncoder", "camera error " + error);
        device.close();
        if (owner.cameraDevice == device) owner.cameraDevice = null;
        // ERROR_CAMERA_IN_USE (1) and ERROR_MAX_CAMERAS_IN_USE (2) mean another owner took the
        // camera, so they are reported as camera-in-use.
        String code = (error == 1 || error == 2) ? "camera-in-use" : "camera-error";
        owner.postFailure(code);
    }
}
