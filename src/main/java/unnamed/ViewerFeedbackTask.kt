package unnamed

import android.util.Log
import kotlinx.coroutines.delay

/** Sends the camera view state to the viewer shortly after the session starts. */
suspend fun CameraShareHost.SendInitialViewState(session: IncomingRequestState) {
    delay(900)
    if (activeSession === session && !session.closed) {
        CameraShareHost.sendFrame(session, "camera-view-state", stateJson(session))
        logStats(session)
    }
}

/** Turns WebRTC video on when the viewer has not reported UDP video within four seconds. */
suspend fun CameraShareHost.UdpVideoTimeout(session: IncomingRequestState) {
    delay(4_000)
    // Cleared after the delay, whether or not video is switched on below.
    session.errorSignal = null
    // A replaced or closed session leaves the camera video state unchanged.
    if (activeSession === session && !session.closed && session.transport != "udp") {
        Log.w("CameraShareHost", "[CameraShare] viewer did not report UDP video in 4000ms — WebRTC video on")
        session.enabled = true
        source.setEnabled(true)
        logStats(session)
    }
}

/** Turns WebRTC video off while the viewer receives UDP video and back on when that feedback stops. */
suspend fun CameraShareHost.ViewerFeedback(session: IncomingRequestState, udpReceiving: Boolean) {
    if (activeSession === session && !session.closed) {
        if (udpReceiving) {
            // Acts only on a change, so repeated positive feedback does not republish state.
            if (session.transport == "udp" && session.enabled) {
                session.enabled = false
                source.setEnabled(false)
                logStats(session)
            }
        } else if (session.transport == "udp" && !session.enabled) {
            Log.w("CameraShareHost", "[CameraShare] viewer UDP feedback stopped — WebRTC video on")
            session.enabled = true
            source.setEnabled(true)
            logStats(session)
        }
    }
}
