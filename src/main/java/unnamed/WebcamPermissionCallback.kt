/*
 * Bridges a WebRTC renderer and an activity-result launcher to the display activity. onFrame
 * ignores kind and always posts the same runnable to the UI thread. onActivityResult branches on
 * kind. Each branch clears the stored pending value before acting on it.
 */
package unnamed

import android.graphics.Bitmap
import androidx.activity.result.ActivityResultCallback
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.WebcamStatusPayload
import org.webrtc.EglRenderer

/**
 * Kind 0 watches the session's video for its first frame; kind 1 takes the camera permission
 * result of a webcam request; any other kind hands a permission result to the pending callback.
 */
class WebcamPermissionCallback(private val activity: DisplayActivity, private val kind: Byte) : EglRenderer.FrameListener, ActivityResultCallback<Boolean> {
    override fun onFrame(bitmap: Bitmap) {
        // This is posted to the UI thread and not run directly, because the listener is called
        // from the renderer's thread.
        activity.runOnUiThread(FrameRunnable(activity, 1))
    }

    override fun onActivityResult(result: Boolean) {
        val activity = this.activity
        val granted = result
        when (kind.toInt()) {
            1 -> {
                val pending = activity.pendingWebcamControl
                // The pending control is cleared first, so a repeated result cannot replay it.
                activity.pendingWebcamControl = null
                if (granted && pending != null && !activity.destroyed) {
                    activity.handleWebcamControl(pending)
                } else {
                    activity.webcamCapture = null
                    activity.webcamStopPending = false
                    if (!granted) {
                        DisplayActivity.showErrorDialog(activity, activity.getString(R.string.webcam_permission_denied), 6)
                    }
                    activity.webrtcSession?.send(WebcamStatusPayload.build("error", null, null, null, null, "permission-denied"))
                }
            }

            else -> {
                val callback = activity.permissionCallback
                // The callback is cleared before it is invoked, so it runs at most once per
                // request and may register a new callback.
                activity.permissionCallback = null
                callback?.invoke(granted)
            }
        }
    }
}
