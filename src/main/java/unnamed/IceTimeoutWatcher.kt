/*
 * Waits in 250 ms steps until the current remote session's stats report connected, stop reporting
 * checking, or 20 s of elapsed realtime pass. If connected, it then waits once a second while UDP
 * stays alive. Finally it runs the action unless the activity is closing, finishing or destroyed.
 */
package unnamed

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity

/**
 * After WebRTC ICE fails, waits up to 20 s for native UDP to connect and keeps the session while
 * it stays alive; then runs [action] unless the activity is already closing.
 */
internal class IceTimeoutWatcher(
    private val activity: DisplayActivity,
    private val action: DisplayAction,
) {
    suspend fun invokeSuspend() {
        val deadline = SystemClock.elapsedRealtime() + 20_000
        while (true) {
            val stats = activity.currentRemoteSession()?.stats
            if (stats?.connected == true) break
            // A missing session or missing stats also counts as not checking and ends the wait at
            // once.
            if (activity.currentRemoteSession()?.stats?.checking != true ||
                SystemClock.elapsedRealtime() >= deadline) break
            delay(250)
        }
        // This is read again after the loop, so it reflects the latest session rather than the
        // loop's last sample.
        val udpConnected =
            activity.currentRemoteSession()?.stats?.connected == true
        if (!udpConnected) {
            Log.w("DisplayActivity",
                "WebRTC ICE failed and native UDP never connected; ending session")
        } else {
            Log.w("DisplayActivity",
                "WebRTC ICE failed; keeping the session on native UDP video")
            while (activity.currentRemoteSession()?.isUdpAlive() == true) {
                delay(1_000)
            }
            Log.w("DisplayActivity",
                "Native UDP went silent without WebRTC; ending session")
        }
        if (activity.closing || activity.isFinishing || activity.isDestroyed) return
        action.invoke()
    }
}
