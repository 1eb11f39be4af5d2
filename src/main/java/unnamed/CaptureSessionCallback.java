/*
 * Receives the outcome of configuring a camera capture session for UsbWebcamEncoder. On success,
 * and only while the encoder is still running, it stores the session on the encoder and starts a
 * repeating request aimed at the given surface, with the frame rate locked to the encoder's fps,
 * then dispatches WebcamStarting. A configure or request failure posts "camera-error".
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraDevice cameraDevice;
    public final UsbWebcamEncoder encoder;
    public final Surface previewSurface;

    public CaptureSessionCallback(UsbWebcamEncoder usbWebcamEncoder, CameraDevice cameraDevice2, Surface surface) {
        this.encoder = usbWebcamEncoder;
        this.cameraDevice = cameraDevice2;
        this.previewSurface = surface;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        // getClass() throws NullPointerException for a null session before anything else runs.
        session.getClass();
        Log.e("UsbWebcamEncoder", "capture session configure failed");
        this.encoder.postFailure("camera-error");
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        session.getClass();
        // A session that finishes configuring after the encoder stopped is neither stored nor
        // started.
        if (!this.encoder.running) {
            return;
        }
        this.encoder.captureSession = session;
        try {
            CaptureRequest.Builder createCaptureRequest = this.cameraDevice.createCaptureRequest(3);
            UsbWebcamEncoder usbWebcamEncoder = this.encoder;
            createCaptureRequest.addTarget(this.previewSurface);
            // Equal lower and upper bounds pin the auto-exposure frame rate, so for fps 30 the
            // range is [30, 30].
            createCaptureRequest.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(usbWebcamEncoder.fps, usbWebcamEncoder.fps));
            session.setRepeatingRequest(createCaptureRequest.build(), null, this.encoder.handler);
            this.encoder.dispatch(WebcamStarting.INSTANCE);
        } catch (Exception e) {
            Log.e("UsbWebcamEncoder", "capture request failed", e);
            this.encoder.postFailure("camera-error");
        }
    }
}
