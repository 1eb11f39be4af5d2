/*
 * Receives the result of creating a WebRTC session description. Under the session's lock it
 * confirms the session is not released and still holds the peerConnection this observer was built
 * with. Only then does it apply the description and pass the text on. A description produced for a
 * released or replaced connection therefore goes nowhere, and a null one is ignored.
 */
package unnamed;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * On a created offer or answer, applies it as the local description and hands its SDP text
 * to the sink, as long as the session is still open on the same peer connection.
 */
public final class SdpCreateObserver extends DiagnosticsObserver {
    public final WebRtcSession owner;
    public final PeerConnection peerConnection;
    /**
     * Receives the SDP text once the description has been handed to setLocalDescription.
     */
    public final Function1<? super String, Unit> sdpSink;

    public SdpCreateObserver(WebRtcSession owner, PeerConnection peerConnection, Function1<? super String, Unit> sdpSink) {
        super((byte) 18);
        this.owner = owner;
        this.peerConnection = peerConnection;
        this.sdpSink = sdpSink;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        if (sessionDescription != null) {
            WebRtcSession session = this.owner;
            PeerConnection peerConnection = this.peerConnection;
            Function1<? super String, Unit> sdpSink = this.sdpSink;
            boolean z;
            // Reads both fields under session.lock and acts after releasing it, so the check sees
            // a consistent pair without holding the lock during WebRTC calls.
            synchronized (session.lock) {
                z = !session.released && session.peerConnection == peerConnection;
            }
            if (z) {
                Regex regex = new Regex("a=mid:(\\S+)|a=(sendonly|recvonly|sendrecv|inactive)");
                String str = sessionDescription.description;
                str.getClass();
                if (str.length() < 0) {
                    throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + str.length());
                }
                Iterator iterator = regex.findAll(str, 0).iterator();
                while (iterator.hasNext()) {
                    ((MatchResult) iterator.next()).getValue().getClass();
                }
                // Result callbacks of setLocalDescription go to a separate DiagnosticsObserver of
                // kind 18, and the sink below is invoked right after this call returns, without
                // waiting for that result.
                peerConnection.setLocalDescription(new DiagnosticsObserver((byte) 18), sessionDescription);
                String description = sessionDescription.description;
                description.getClass();
                sdpSink.invoke(description);
            }
        }
    }
}
