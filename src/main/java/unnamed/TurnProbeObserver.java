package unnamed;

import kotlin.jvm.internal.Ref;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Peer connection observer of a TURN server test (TurnServerTester). A relay candidate means the
 * server allocated for us: the result becomes OK. A candidate error with a TURN authentication
 * code only marks that the server answered and refused the credentials; the tester turns that
 * into AUTH when no relay candidate came before its deadline.
 */
public final class TurnProbeObserver implements PeerConnection.Observer {
    public final Object lock;
    public final Ref.ObjectRef<IceResult> result;
    public final Ref.BooleanRef authenticationSeen;

    public TurnProbeObserver(Object lock, Ref.ObjectRef<IceResult> result, Ref.BooleanRef authenticationSeen) {
        this.lock = lock;
        this.result = result;
        this.authenticationSeen = authenticationSeen;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        if (candidate.sdp != null && candidate.sdp.contains(" typ relay")) {
            TurnConfig.completeOnce(lock, result, IceResult.OK);
        }
    }

    @Override
    public void onIceCandidateError(IceCandidateErrorEvent event) {
        // 401 Unauthorized and 431 Integrity Check Failure are the STUN answers to bad credentials.
        if (event.errorCode == 401 || event.errorCode == 431) {
            synchronized (lock) {
                authenticationSeen.element = true;
            }
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {}

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {}

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {}

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {}

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {}

    @Override
    public void onAddStream(MediaStream stream) {}

    @Override
    public void onRemoveStream(MediaStream stream) {}

    @Override
    public void onDataChannel(DataChannel channel) {}

    @Override
    public void onRenegotiationNeeded() {}
}
