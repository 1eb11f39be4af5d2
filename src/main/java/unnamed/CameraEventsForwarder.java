/*
 * Forwards WebRTC camera capturer events to a CameraShareHost. Disconnects and errors are logged
 * and then handled by launching a coroutine in the host's work scope, freezes are only logged, and
 * opening, closing and first-frame events do nothing.
 */
package unnamed;

import android.util.Log;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.webrtc.CameraVideoCapturer;

public final class CameraEventsForwarder implements CameraVideoCapturer.CameraEventsHandler {
    public final CameraShareHost host;

    public CameraEventsForwarder(CameraShareHost cameraShareHost) {
        this.host = cameraShareHost;
    }

    @Override
    public final void onCameraClosed() {
    }

    @Override
    public final void onCameraDisconnected() {
        Log.w("CameraShareHost", "camera disconnected (another app took it)");
        CameraShareHost cameraShareHost = this.host;
        // The call returns at once, and the work runs later in the host's work scope.
        // HostControlLambda kind 0 is the one launched for a disconnect, and kind 1 is launched
        // for an error below.
        BuildersKt.launch(cameraShareHost.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HostControlLambda(cameraShareHost, null, (byte) 0));
    }

    @Override
    public final void onCameraError(String error) {
        Log.e("CameraShareHost", "camera error: " + error);
        CameraShareHost cameraShareHost = this.host;
        BuildersKt.launch(cameraShareHost.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HostControlLambda(cameraShareHost, null, (byte) 1));
    }

    @Override
    public final void onCameraFreezed(String reason) {
        Log.w("CameraShareHost", "camera froze: " + reason);
    }

    @Override
    public final void onCameraOpening(String cameraName) {
    }

    @Override
    public final void onFirstFrameAvailable() {
    }
}
