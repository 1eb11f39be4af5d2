package unnamed

import android.util.Log
import kotlinx.coroutines.delay

/** Sends the camera view state to the viewer shortly after the session starts. */
suspend fun CameraShareHost.SendInitialViewState(session: IncomingRequestState) {
    delay(900)
    if (activeSession === session && !session.closed) {
        sendMessage(session, "camera-view-state", cameraViewState(session))
        publishSessionState(session)
    }
}

/** Turns WebRTC video on when the viewer has not reported UDP video within four seconds. */
suspend fun CameraShareHost.UdpVideoTimeout(session: IncomingRequestState) {
    delay(4_000)
    // Cleared after the delay, whether or not video is switched on below.
    session.udpTimeoutJob = null
    // A replaced or closed session leaves the camera video state unchanged.
    if (activeSession === session && !session.closed && session.videoTransport != "udp") {
        Log.w("CameraShareHost", "[CameraShare] viewer did not report UDP video in 4000ms — WebRTC video on")
        session.webrtcVideoOn = true
        cameraSource.setWebrtcVideoEnabled(true)
        publishSessionState(session)
    }
}

/** Turns WebRTC video off while the viewer receives UDP video and back on when that feedback stops. */
suspend fun CameraShareHost.ViewerFeedback(session: IncomingRequestState, udpReceiving: Boolean) {
    if (activeSession === session && !session.closed) {
        if (udpReceiving) {
            // Acts only on a change, so repeated positive feedback does not republish state.
            if (session.videoTransport == "udp" && session.webrtcVideoOn) {
                session.webrtcVideoOn = false
                cameraSource.setWebrtcVideoEnabled(false)
                publishSessionState(session)
            }
        } else if (session.videoTransport == "udp" && !session.webrtcVideoOn) {
            Log.w("CameraShareHost", "[CameraShare] viewer UDP feedback stopped — WebRTC video on")
            session.webrtcVideoOn = true
            cameraSource.setWebrtcVideoEnabled(true)
            publishSessionState(session)
        }
    }
}
