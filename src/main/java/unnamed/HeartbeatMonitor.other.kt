// A file-private relay-room heartbeat watch of another version of SignalingClient (ActiveSession,
// fallback.onBusy): nothing can call it.
// Kept out of the build (not-built.txt).
package unnamed

import android.util.Log
import kotlinx.coroutines.delay

private suspend fun monitorHeartbeat(
    room: SignalingClient,
    session: ActiveSession,
    timeoutMs: Long,
) {
    delay(1000)
    // Checks run about once a second, so a timeout is noticed up to a second late.
    while (room.connected && room.output === session && !room.handshakeSent.get()) {
        val silentForMs = System.currentTimeMillis() - room.lastActivityMs
        if (silentForMs > timeoutMs) {
            Log.w("SignalingClient", "Remote room heartbeat timeout: nothing from the host for ${silentForMs}ms")
            room.handshakeSent.set(true)
            room.connected = false
            runCatching { session.close() }
            // The busy fallback fires only when the host did not close the room itself.
            if (!room.wasClosedRemotely) room.fallback?.onBusy()
            return
        }
        delay(1000)
    }
}
