/*
 * Runnable whose kind byte selects one of three deferred actions, each applying a boolean result
 * to its target: a talking flag on the camera share screen, a screenshot toast, or a webcam start
 * result.
 */
package unnamed;

import android.widget.Toast;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;

public final class DispatchRunnable2 implements Runnable {
    public final byte kind;
    public final Object target;
    public final boolean flag;

    public DispatchRunnable2(Object target, boolean flag, byte kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // The flag is stored before updateStatus, so the status refresh sees the new
                    // talking state.
                    CameraShareActivity activity = (CameraShareActivity) this.target;
                    activity.isTalking = this.flag;
                    activity.updateStatus(activity.peerName);
                    return;
                }
            case 1:
                {
                    CameraViewRecorder recorder = (CameraViewRecorder) this.target;
                    // The flag picks the toast text: saved when true, failed when false.
                    int message = this.flag ? R.string.cv_screenshot_saved : R.string.cv_screenshot_failed;
                    Toast.makeText(recorder.activity, message, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                {
                    WebcamStreamer streamer = (WebcamStreamer) this.target;
                    boolean started = this.flag;
                    // A result that arrives after the streamer has stopped running is dropped, so
                    // no started or error event goes out for a stopped stream.
                    if (streamer.running) {
                        if (started) {
                            // The webcam is active with the size and rate it was started with.
                            streamer.sendEvent(new WebcamStarted(streamer.deviceId, streamer.width, streamer.height, streamer.fps));
                        } else {
                            // On failure the stream is stopped first, with the stopped-by-client
                            // reason, and only then is the camera-error event sent.
                            streamer.stop("stopped-by-client", false);
                            streamer.sendEvent(new WebcamError("camera-error"));
                        }
                    }
                    return;
                }
        }
    }
}
