package unnamed

import net.obvolia.anydisplay.DisplayActivity
import org.webrtc.PeerConnection
import kotlinx.coroutines.delay

/** Polls WebRTC stats every two seconds until the activity is destroyed. */
suspend fun DisplayActivity.StatsPollLoop() {
    while (!destroyed) {
        // With no session, this tick does nothing and the loop waits for the next one.
        rtcSession?.let { session ->
            val mainReporter: (String) -> Unit = { stats -> updateStatsOverlay(stats) }
            val previousReporter: ((String) -> Unit)? =
                if (isRemoteSession()) { stats -> sendStatsToRemote(stats) } else null
            // Read the peer connection under the session lock; a released session yields none.
            val peer: PeerConnection?
            synchronized(session.lock) {
                peer = if (session.released) null else session.peerConnection
            }
            // getStats is called outside the lock. The remote reporter is passed only for remote
            // sessions.
            peer?.getStats(WebrtcStatsCallback(session, peer, previousReporter, mainReporter))
        }
        delay(2_000)
    }
}
