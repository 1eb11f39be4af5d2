/*
 * After an ICE disconnect, waits eight seconds, then either keeps the session while native UDP
 * video stays healthy, checking each second, or tears down the frozen session.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity

/** WebRTC transport may disconnect while native UDP media continues flowing. */
suspend fun DisplayActivity.IceDisconnectWatcher() {
        delay(8_000L)
        // The activity may have closed during the wait; nothing is done then.
        if (destroyed || isFinishing || isDestroyed) return

        val initialVideoSession = getActiveVideoSession()
        if (initialVideoSession?.isUdpHealthy() == true) {
            Log.w("DisplayActivity", "ICE disconnected; keeping the session on native UDP video")
            while (true) {
                val videoSession = getActiveVideoSession()
                if (videoSession?.isUdpHealthy() != true) {
                    // UDP went unhealthy; exit quietly if the activity is gone, otherwise fall
                    // through to teardown.
                    if (destroyed || isFinishing || isDestroyed) return
                    break
                }
                delay(1_000)
            }
        }

        activeWebcam = null
        Log.w("DisplayActivity", "ICE remained disconnected for 8000ms; closing frozen session")
        frozen = true
        // Remote sessions reconnect, camera mode finishes only without a session, other modes
        // finish the activity.
        if (isRemoteSession()) reconnectRemote()
        else if (isCameraMode()) finishIfNoSession()
        else finish()
    }
