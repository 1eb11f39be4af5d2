package unnamed;

import android.util.Log;

import org.webrtc.CameraVideoCapturer;

/**
 * Camera events of a WebcamStreamer's capturer: an error or a disconnect (another app took the
 * camera) stops the webcam with camera-error, through the streamer's executor (DispatchRunnable2
 * kind 2). The webcam is reported active once its track is attached, not here.
 */
public final class WebcamCameraEvents implements CameraVideoCapturer.CameraEventsHandler {
    public final WebcamStreamer streamer;

    public WebcamCameraEvents(WebcamStreamer streamer) {
        this.streamer = streamer;
    }

    @Override
    public void onCameraError(String error) {
        Log.e("WebcamStreamer", "camera error: " + error);
        streamer.executor.execute(new DispatchRunnable2(streamer, false, (byte) 2));
    }

    @Override
    public void onCameraDisconnected() {
        Log.w("WebcamStreamer", "camera disconnected");
        streamer.executor.execute(new DispatchRunnable2(streamer, false, (byte) 2));
    }

    @Override
    public void onCameraFreezed(String error) {
        Log.w("WebcamStreamer", "camera froze: " + error);
    }

    @Override
    public void onCameraOpening(String cameraName) {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onCameraClosed() {
    }
}
