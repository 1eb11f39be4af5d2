package unnamed;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * On a created offer or answer, applies it as the local description and hands its SDP text
 * to the sink, as long as the session is still open on the same peer connection.
 */
public final class SdpCreateObserver extends DiagnosticsObserver {
    public final WebRtcSession owner;
    public final PeerConnection peerConnection;
    public final EventSink sdpSink;

    public SdpCreateObserver(WebRtcSession owner, PeerConnection peerConnection, EventSink sdpSink) {
        super((byte) 18);
        this.owner = owner;
        this.peerConnection = peerConnection;
        this.sdpSink = sdpSink;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        // A null description is ignored.
        if (sessionDescription != null) {
            WebRtcSession session = this.owner;
            PeerConnection peerConnection = this.peerConnection;
            EventSink sdpSink = this.sdpSink;
            boolean z;
            synchronized (session.lock) {
                // Read under lock: an offer from a closed session or a replaced peer connection is
                // dropped.
                z = !session.closed && session.peerConnection == peerConnection;
            }
            if (z) {
                Regex regex = new Regex("a=mid:(\\S+)|a=(sendonly|recvonly|sendrecv|inactive)");
                String str = sessionDescription.description;
                str.getClass();
                if (str.length() < 0) {
                    throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + str.length());
                }
                x6 matches = new x6(regex, str, (byte) 8);
                ve0 transform = ve0.i;
                fv result = new fv(matches, transform, (byte) 1);
                ux iterator = new ux(result);
                while (iterator.hasNext()) {
                    ((y40) iterator.next()).a.group().getClass();
                }
                // The local description is set before the SDP text reaches the sink.
                peerConnection.setLocalDescription(new DiagnosticsObserver((byte) 18), sessionDescription);
                String description = sessionDescription.description;
                description.getClass();
                sdpSink.emit(description);
            }
        }
    }
}
