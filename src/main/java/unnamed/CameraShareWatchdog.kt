package unnamed

import android.util.Log
import kotlinx.coroutines.delay

suspend fun CameraShareHost.watchSession(session: IncomingRequestState) {
    // A session that has been replaced is left alone, so it never closes its successor.
    if (roomClient !== session) {
        return
    }
    // Without a transport, the session is closed right away.
    if (session.transport != null) {
        Log.w("CameraShareHost", "ICE failed — keeping the session while UDP video flows")

        // Wait up to 20 s for UDP video to start
        val deadline = System.currentTimeMillis() + 20_000L
        do {
            if (roomClient !== session || session.restarting) {
                break
            }

            val transport = session.transport
            if (transport != null && transport.udpLink.started) {
                break
            }

            if (System.currentTimeMillis() >= deadline) {
                break
            }

            delay(250L)
        } while (true)

        // Keep going while UDP video flows; give up after 5 s without packets
        var elapsed = 0L
        while (roomClient === session && !session.restarting) {
            val transport = session.transport ?: break
            // The quiet time is reset whenever packets arrive, so only 5 straight quiet checks end
            // the session.
            if (!transport.udpLink.started || elapsed >= 5_000L) {
                break
            }
            delay(1000L)
            val current = session.transport
            if (current != null && current.udpLink.receiving) {
                elapsed = 0L
            } else {
                elapsed += 1000L
            }
        }

        Log.w("CameraShareHost", "UDP video stopped without WebRTC — ending session")
    }

    // This is checked again after the waits, since the session may have been replaced or started
    // restarting during them.
    if (roomClient !== session || session.restarting) {
        return
    }
    closeSession(session, "ice-failed", true)
}
