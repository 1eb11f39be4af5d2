package unnamed;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * The peer connection and data channels taken out of a WebRtcSession by takeSnapshot, to be closed
 * and disposed outside its lock (WebRtcSession.disposeSnapshot). Any of them may be null.
 */
public final class PendingMessages {
    public final PeerConnection peerConnection;
    public final DataChannel inputChannel;
    public final DataChannel penStateChannel;
    public final DataChannel nativeVideoChannel;
    public final DataChannel desktopInputChannel;

    public PendingMessages(PeerConnection peerConnection, DataChannel inputChannel, DataChannel penStateChannel,
            DataChannel nativeVideoChannel, DataChannel desktopInputChannel) {
        this.peerConnection = peerConnection;
        this.inputChannel = inputChannel;
        this.penStateChannel = penStateChannel;
        this.nativeVideoChannel = nativeVideoChannel;
        this.desktopInputChannel = desktopInputChannel;
    }
}
