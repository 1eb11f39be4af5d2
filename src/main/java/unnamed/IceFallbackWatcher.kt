/*
 * Runs once after an ICE disconnect. It waits 8 s, stays alive while the current remote session
 * reports UDP alive, then clears the pending session, marks the activity frozen and ends it in a
 * way chosen by mode.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity

/**
 * Closes a frozen session 8 s after ICE disconnects, unless native UDP video keeps it alive;
 * in that case the session is closed once the UDP video stops.
 */
internal class IceFallbackWatcher(
    private val activity: DisplayActivity,
) {
    suspend fun invokeSuspend() {
        delay(8_000)
        if (activity.closing || activity.isFinishing || activity.isDestroyed) return
        val currentSession = activity.currentRemoteSession()
        if (currentSession?.isUdpAlive() == true) {
            Log.w("DisplayActivity", "ICE disconnected; keeping the session on native UDP video")
            // The session is looked up again on each one-second pass, so a replaced or removed
            // session also ends the wait.
            while (activity.currentRemoteSession()?.isUdpAlive() == true) {
                delay(1_000)
            }
            if (activity.closing || activity.isFinishing || activity.isDestroyed) return
        }

        activity.activeWebcamControl = null
        Log.w("DisplayActivity",
            "ICE remained disconnected for 8000ms; closing frozen session")
        activity.frozen = true
        // Remote mode reports a lost connection, webcam mode finishes only if it has not started,
        // and any other mode finishes outright.
        if (activity.isRemoteMode()) {
            activity.onConnectionLost()
        } else if (activity.isWebcamMode()) {
            activity.finishIfNotStarted()
        } else {
            activity.finish()
        }
    }
}
