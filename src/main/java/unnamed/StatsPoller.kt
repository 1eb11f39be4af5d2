/*
 * Polls stats in a loop that ends only when the activity reports closing. Each pass builds the
 * reporters, reads the peer connection under the session lock, and hands both to a stats observer.
 */
package unnamed

import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity

/**
 * Requests WebRTC stats from the activity's current session every 2 s until the activity is
 * closing.
 */
internal class StatsPoller(
    private val activity: DisplayActivity,
) {
    suspend fun invokeSuspend() {
        while (true) {
            if (activity.closing) return
            val session = activity.rtcSession
            if (session != null) {
                val displayReporter = ActionHandler(activity, 21)
                // The remote reporter is built only in remote mode and is otherwise passed as
                // null.
                val remoteReporter =
                    if (activity.isRemoteMode()) ActionHandler(activity, 22) else null
                // Reading under the lock keeps a session that is being closed from handing out its
                // peer connection; a closed session just skips this pass.
                val peer = synchronized(session.lock) {
                    if (session.closed) null else session.peerConnection
                }
                peer?.getStats(
                    StatsObserverAdapter(session, peer, remoteReporter, displayReporter))
            }
            delay(2_000)
        }
    }
}
