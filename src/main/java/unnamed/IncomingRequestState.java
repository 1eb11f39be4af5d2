package unnamed;

import java.util.ArrayList;

import kotlinx.coroutines.Job;

import net.obvolia.anydisplay.protocol.CameraShareProtocol;

import okhttp3.WebSocket;

import org.webrtc.PeerConnection;

/**
 * One viewer's session with the camera-share host: its connect request, its relay room socket
 * (mediaSession), its peer connection and the flags and jobs of the handshake.
 */
public final class IncomingRequestState {
    public final CameraShareProtocol.IncomingRequest request;
    public WebSocket mediaSession;
    public PeerConnection peerConnection;
    public boolean muted;
    public boolean restarting;
    public boolean closed;
    public boolean enabled;
    public boolean screenShared;
    public boolean videoEnabled;
    public boolean connected;
    public long startTimeMillis;
    public boolean hasOffer;
    public String sessionId;
    public Job closeSignal;
    public Job errorSignal;
    public Job offerSignal;
    public Job answerSignal;
    public UdpCameraVideoSession audioRouter;
    public final ArrayList pendingCandidates;
    public final ArrayList queuedEvents;
    public String transport;

    /**
     * Only the request is required. The lists are final and created here, so they are never null.
     * Transport starts as "webrtc", enabled starts true, and every other flag starts false.
     */
    public IncomingRequestState(final CameraShareProtocol.IncomingRequest incomingRequest) {
        this.request = incomingRequest;
        this.pendingCandidates = new ArrayList();
        this.queuedEvents = new ArrayList();
        this.transport = "webrtc";
        this.enabled = true;
    }
}
