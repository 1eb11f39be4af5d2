package unnamed;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

/**
 * Receives the events of one WebRtcSession peer: local candidates, ICE state, the host's tracks
 * and what arrives on its data channels. WebRtcSession.connectionFor hands it out only for the
 * current generation, so events of a replaced peer never reach it.
 */
public interface ActiveConnection {
    void onIceCandidate(IceCandidate candidate);

    void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState);

    void onVideoTrack(VideoTrack videoTrack);

    void onAudioTrack(AudioTrack audioTrack);

    // A binary message on the native-video channel.
    void onMessage(byte[] bytes);

    // A message on the host's input (control) channel.
    void onBinaryMessage(byte[] bytes);

    // The native-video channel is open.
    void onOpen();

    // The native-video channel is gone.
    void onClosed();
}
