/*
 * Receives peer connection callbacks for a DisplaySession and routes them onward. Local ICE
 * candidates go out over the session's signaling channel, an ICE failure is posted to the
 * session's handler, and data channel bytes and the close notice go to the native video session
 * when one exists. The track and binary-message callbacks do nothing.
 */
package unnamed;

import net.obvolia.anydisplay.protocol.SignalingMessage;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

public final class SignalingObserver implements ActiveConnection {
    public final DisplaySession host;

    public SignalingObserver(DisplaySession displaySession) {
        this.host = displaySession;
    }

    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        // Each local candidate is sent as a candidate message with its SDP line, media id and
        // m-line index; all other message fields stay null.
        SignalingMessage signalingMessage = new SignalingMessage("candidate", candidate.sdp, candidate.sdpMid, Integer.valueOf(candidate.sdpMLineIndex), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 1048560, null);
        this.host.signaling.send(signalingMessage);
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            DisplaySession displaySession = this.host;
            // Only FAILED triggers a reaction; the work is queued on the handler as
            // SessionRunnable kind 6 rather than run inside this callback.
            displaySession.handler.post(new SessionRunnable(displaySession, (byte) 6));
        }
    }

    @Override
    public final void onMessage(byte[] bytes) {
        NativeVideoSession nativeVideoSession = this.host.videoSession;
        // When videoSession is null, incoming packets are dropped.
        if (nativeVideoSession != null) {
            nativeVideoSession.onDataChannelPacket(bytes);
        }
    }

    @Override
    public final void onVideoTrack(VideoTrack videoTrack) {
    }

    @Override
    public final void onAudioTrack(AudioTrack audioTrack) {
    }

    @Override
    public final void onClosed() {
        NativeVideoSession nativeVideoSession = this.host.videoSession;
        if (nativeVideoSession != null) {
            nativeVideoSession.resetCaches();
        }
    }

    @Override
    public final void onBinaryMessage(byte[] bytes) {
    }
}
