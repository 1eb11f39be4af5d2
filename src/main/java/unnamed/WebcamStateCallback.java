package unnamed;

import android.hardware.camera2.CameraDevice;
import android.view.Surface;

/**
 * 카메라 상태 콜백. 열리면 인코더 입력 서피스 하나로 캡처 세션을 만들고,
 * 끊기거나 오류가 나면 장치를 닫고 소유자에게 오류를 알린다.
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
            device.createCaptureSession(HexDigits.listOf(encoderSurface),
                    new CaptureSessionCallback(owner, device, encoderSurface),
                    owner.handler);
        } catch (Exception e) {
            android.util.Log.e("UsbWebcamEncoder", "createCaptureSession failed", e);
            owner.postError("camera-error");
        }
    }
    @Override
    public final void onDisconnected(CameraDevice device) {
        android.util.Log.w("UsbWebcamEncoder", "camera disconnected (evicted)");
        device.close();
        // Cleared only if still current, so a late callback for an old device leaves a newer one
        // in place.
        if (owner.cameraDevice == device) owner.cameraDevice = null;
        owner.postError("camera-in-use");
    }
    @Override
    public final void onError(CameraDevice device, int error) {
        android.util.Log.e("UsbWebcamEncoder", "camera error " + error);
        device.close();
        if (owner.cameraDevice == device) owner.cameraDevice = null;
        // ERROR_CAMERA_IN_USE(1)/ERROR_MAX_CAMERAS_IN_USE(2)는 다른 소유자가
        // 카메라를 차지한 경우라 camera-in-use로 알린다.
        String code = (error == 1 || error == 2) ? "camera-in-use" : "camera-error";
        owner.postError(code);
    }
}
