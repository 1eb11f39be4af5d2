package unnamed

import android.util.Log
import kotlinx.coroutines.delay

/** Closes the session when the viewer has not completed the handshake within 15 seconds. */
suspend fun CameraShareHost.HandshakeTimeout(session: IncomingRequestState) {
        delay(15_000L)
        // Does nothing if the handshake finished or a different session became active.
        if (!session.connected && activeSession === session) {
            Log.w("CameraShareHost", "no handshake within 15000ms — leaving the room")
            closeSession(session, reason = "handshake-timeout", notify = false)
        }
    }
