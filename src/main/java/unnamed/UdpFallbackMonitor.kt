/*
 * Runs once for one share session after ICE failure and acts only while that session is still the
 * host's current one and not ended. With a state, it waits up to 20 s in 250 ms steps for the
 * stats to report connected, then checks once a second until the stats disconnect or the counter
 * reaches 5 s. Without a state, it goes straight to ending the session.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.delay

/**
 * After ICE fails, keeps the camera share session alive while UDP video flows and ends it once
 * the video never connects or stops.
 */
internal class UdpFallbackMonitor(
    private val host: CameraShareHost,
    private val session: ShareSession2,
) {
    suspend fun invokeSuspend() {
        if (host.currentSession !== session) return
        if (session.state != null) {
            Log.w(
                "CameraShareHost",
                "ICE failed — keeping the session while UDP video flows",
            )
            val deadline = System.currentTimeMillis() + 20_000
            while (
                host.currentSession === session && !session.ended &&
                session.state?.stats?.connected != true &&
                System.currentTimeMillis() < deadline) {
                delay(250)
            }
            val state = session.state
            if (host.currentSession === session && !session.ended && state != null && state.stats.connected) {
                var stalledForMs = 0L
                while (host.currentSession === session && !session.ended) {
                    delay(1_000)
                    // The counter resets to 0 whenever stalled is false and otherwise grows by 1000
                    // each second, so five stalled passes in a row reach 5000 and break.
                    stalledForMs =
                        if (session.state?.stats?.stalled == false) {
                            0L
                        } else {
                            stalledForMs + 1_000
                        }
                    if (session.state?.stats?.connected != true ||
                        stalledForMs >= 5_000) break
                }
            }
            Log.w(
                "CameraShareHost",
                "UDP video stopped without WebRTC — ending session",
            )
        }
        // This is checked again because the session may have been replaced or ended during the
        // waits; endSession gets the reason ice-failed.
        if (host.currentSession === session && !session.ended) {
            host.endSession(session, "ice-failed", true)
        }
    }
}
