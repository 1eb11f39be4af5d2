/*
 * Serves two roles. As an activity result callback it handles a permission answer whose meaning is
 * picked by kind (1: the camera for the webcam; any other: pendingPermissionCallback), and as a
 * frame listener it posts a UI task to the activity for each rendered frame.
 */
package unnamed

import android.graphics.Bitmap
import androidx.activity.result.ActivityResultCallback
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.WebcamStatusPayload
import org.webrtc.EglRenderer

/** Handles permission results and rendered frames for [DisplayActivity]. */
internal class WebcamResultListener(
    private val activity: DisplayActivity,
    private val kind: Byte,
) : EglRenderer.FrameListener, ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        val activity = activity
        val granted = result
        when (kind.toInt()) {
            1 -> {
                // The pending control is cleared before use so a result is applied only once. When
                // permission is granted the webcam starts; otherwise the request is dropped and an
                // error status goes to the desktop.
                val control = activity.pendingWebcamControl
                activity.pendingWebcamControl = null
                if (granted && control != null && !activity.destroyed) {
                    activity.startWebcam(control)
                } else {
                    activity.activeWebcamControl = null
                    if (!granted) {
                        activity.showErrorDialog(
                            activity.getString(R.string.webcam_permission_denied))
                    }
                    activity.webrtcSession?.sendRaw(WebcamStatusPayload.build(
                        "error",
                        reason = "permission-denied"))
                }
            }
            else -> {
                // Any other kind takes the one-shot pendingPermissionCallback, clears it, and then
                // calls it with the result.
                val callback = activity.pendingPermissionCallback
                activity.pendingPermissionCallback = null
                callback?.invoke(granted)
            }
        }
    }

    override fun onFrame(bitmap: Bitmap?) {
        activity.runOnUiThread(DisplayUiTask(activity, 1))
    }
}
