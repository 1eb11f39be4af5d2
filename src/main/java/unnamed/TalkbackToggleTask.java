/*
 * Applies the outcome of a mic and talkback request to a CameraViewRecorder. Talkback counts as on
 * only when both flags are true, and a change is sent on the "camera-talkback" channel. The
 * activity's camera link, if any, is then updated to match.
 */
package unnamed;

import android.widget.Toast;

import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;

public final class TalkbackToggleTask implements Runnable {
    public final boolean micEnabled;
    public final CameraViewRecorder session;
    public final boolean talkbackEnabled;

    public TalkbackToggleTask(CameraViewRecorder cameraViewRecorder, boolean z, boolean z2) {
        this.session = cameraViewRecorder;
        this.micEnabled = z;
        this.talkbackEnabled = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CameraViewRecorder cameraViewRecorder = this.session;
        // The pending flag is cleared before the released check, so it is reset even when nothing
        // else runs.
        cameraViewRecorder.requestPending = false;
        DisplayBridge displayBridge = cameraViewRecorder.bridge;
        if (cameraViewRecorder.released) {
            return;
        }
        boolean z = this.micEnabled;
        boolean z2 = this.talkbackEnabled;
        boolean z3 = z && z2;
        // Mic on with talkback off shows a short failure toast, and effective talkback is then
        // false.
        if (z && !z2) {
            Toast.makeText(cameraViewRecorder.activity, R.string.cv_mic_failed, 0).show();
        }
        if (z3 != cameraViewRecorder.talkbackEnabled) {
            cameraViewRecorder.talkbackEnabled = z3;
            displayBridge.postToChannel("camera-talkback", CameraViewProtocol.INSTANCE.talkbackPayload(z3));
        }
        CameraViewLink cameraViewLink = displayBridge.activity.cameraLink;
        if (cameraViewLink != null) {
            cameraViewLink.talkbackEnabled = cameraViewRecorder.talkbackEnabled;
            if (!cameraViewRecorder.talkbackEnabled) {
                LevelView indicatorView = cameraViewLink.indicator;
                // coerceIn(0, 0, 1) is 0, so an off state empties the indicator, invalidating only
                // if it was not already 0.
                float progress = RangesKt.coerceIn(0.0f, 0.0f, 1.0f);
                if (progress != indicatorView.progress) {
                    indicatorView.progress = progress;
                    indicatorView.invalidate();
                }
            }
            cameraViewLink.refresh();
        }
    }
}
