/*
 * Handles ICE failure in two phases: it polls every 250 ms for up to 20 seconds until a native UDP
 * receiver connects, stops running or loses its session, then, if connected, checks each second
 * while UDP stays healthy. When no video path remains, panel.run() ends the session unless the
 * activity is finishing or destroyed.
 */
package unnamed

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity

/** After ICE fails, waits up to 20 seconds for native UDP and ends the session once no video path is left. */
suspend fun DisplayActivity.IceFailureWatcher(panel: SessionEndAction) {
    val deadline = SystemClock.elapsedRealtime() + 20_000L
    while (true) {
        val connectedReceiver = getActiveVideoSession()?.udpReceiver
        if (connectedReceiver != null && connectedReceiver.connected) break
        val videoSession = getActiveVideoSession() ?: break
        val receiver = videoSession.udpReceiver
        // A stopped receiver or the passed deadline ends the wait without a connection.
        if (receiver == null || !receiver.running || SystemClock.elapsedRealtime() >= deadline) break
        delay(250)
    }
    // The loop can break for several reasons, so the session is read again; only a connected
    // receiver keeps it alive.
    val videoSessionAfterInitialCheck = getActiveVideoSession()
    val receiver = videoSessionAfterInitialCheck?.udpReceiver
    if (videoSessionAfterInitialCheck == null || receiver == null || !receiver.connected) {
        Log.w("DisplayActivity", "WebRTC ICE failed and native UDP never connected; ending session")
        if (!destroyed && !isFinishing && !isDestroyed) panel.run()
        return
    }

    Log.w("DisplayActivity", "WebRTC ICE failed; keeping the session on native UDP video")
    while (true) {
        val videoSession = getActiveVideoSession()
        if (videoSession?.isUdpHealthy() != true) {
            Log.w("DisplayActivity", "Native UDP went silent without WebRTC; ending session")
            break
        }
        delay(1_000)
    }
    if (!destroyed && !isFinishing && !isDestroyed) panel.run()
}
