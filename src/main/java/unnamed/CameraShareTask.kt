/*
 * Dispatches on mode to the host's presenceLoop, its pollRequests, or a camera update. In the
 * started path, the update copies the media camera id to the host and posts a UI task with it. It
 * then recalculates the frame rate and, only when that changed, reconfigures capture and sender
 * parameters and pushes the new limits to the current session's state.
 */
package unnamed

import android.util.Log
import net.obvolia.anydisplay.CameraShareActivity

/**
 * Mode 0 runs the host's presence loop and mode 1 polls requests. Any other mode applies the
 * media's current camera when [started] and then sends the camera view state to the session.
 */
internal class CameraShareTask(
    private val host: CameraShareHost,
    private val started: Boolean,
    private val mode: Byte,
) {
    suspend fun invokeSuspend() {
        when (mode.toInt()) {
            0 -> {
                host.presenceLoop()
            }
            1 -> {
                host.pollRequests()
            }
            else -> {
                if (started) {
                    host.cameraId = host.media.cameraId
                    val holder = host.activityHolder
                    val cameraId = host.media.cameraId
                    val activity = holder.target as CameraShareActivity
                    activity.runOnUiThread(CameraUiTask(activity, cameraId, 0))
                    val media = host.media
                    val before = media.fps
                    media.updateFrameRate(media.cameraId)
                    if (media.fps != before) {
                        // A failing capture format change is logged and does not stop the sender
                        // update below.
                        runCatching {
                            media.capturer?.changeCaptureFormat(
                                media.captureSize.width, media.captureSize.height, media.fps)
                        }.onFailure { Log.w("CameraShareMedia", "changeCaptureFormat failed", it) }
                        media.applySenderParameters()
                    }
                    val s = host.currentSession
                    if (s != null) {
                        val state = s.state
                        // Limits are reapplied only when the state's fps differs from the media
                        // fps, and the media bitrate is passed along.
                        if (state != null && state.fps != host.media.fps) {
                            state.applyLimits(host.media.fps, host.media.bitrate)
                        }
                    }
                }
                val s = host.currentSession
                // The view state is sent whether or not the camera was started, but only to a
                // session that receives view state.
                if (s != null && s.receivesViewState) {
                    CameraShareHost.sendToViewer(s, "camera-view-state", host.buildViewState(s))
                }
            }
        }
    }
}
