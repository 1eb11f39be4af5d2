package unnamed

import android.util.Log
import kotlinx.coroutines.delay

suspend fun CameraShareHost.watchSession(session: IncomingRequestState) {
    // A session that has been replaced is left alone, so it never closes its successor.
    if (activeSession !== session) {
        return
    }
    // Without a UDP video session, the session is closed right away.
    if (session.audioRouter != null) {
        Log.w("CameraShareHost", "ICE failed — keeping the session while UDP video flows")

        // Wait up to 20 s for UDP video to start
        val deadline = System.currentTimeMillis() + 20_000L
        do {
            if (activeSession !== session || session.closed) {
                break
            }

            // The UDP link is up once the viewer's feedback comes in.
            val transport = session.audioRouter
            if (transport != null && transport.sender.stopped) {
                break
            }

            if (System.currentTimeMillis() >= deadline) {
                break
            }

            delay(250L)
        } while (true)

        // Keep going while UDP video flows; give up after 5 s without packets
        var elapsed = 0L
        while (activeSession === session && !session.closed) {
            val transport = session.audioRouter ?: break
            // The quiet time is reset whenever feedback arrives, so only 5 straight quiet checks
            // end the session.
            if (transport.sender.socket == null || elapsed >= 5_000L) {
                break
            }
            delay(1000L)
            val current = session.audioRouter
            if (current != null && current.sender.stopped) {
                elapsed = 0L
            } else {
                elapsed += 1000L
            }
        }

        Log.w("CameraShareHost", "UDP video stopped without WebRTC — ending session")
    }

    // This is checked again after the waits, since the session may have been replaced or started
    // restarting during them.
    if (activeSession !== session || session.closed) {
        return
    }
    closeSession(session, "ice-failed", true)
}
