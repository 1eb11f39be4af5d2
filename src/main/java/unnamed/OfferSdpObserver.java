package unnamed;

import kotlin.jvm.internal.Ref;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Offer step of a TURN server test: the created offer is set as the local description, which
 * starts ICE gathering. A failure of either step ends the test with NO_RESPONSE.
 */
public final class OfferSdpObserver implements SdpObserver {
    public final PeerConnection peerConnection;
    public final Object lock;
    public final Ref.ObjectRef<IceResult> result;

    public OfferSdpObserver(PeerConnection peerConnection, Object lock, Ref.ObjectRef<IceResult> result) {
        this.peerConnection = peerConnection;
        this.lock = lock;
        this.result = result;
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
        peerConnection.setLocalDescription(this, description);
    }

    @Override
    public void onSetSuccess() {}

    @Override
    public void onCreateFailure(String error) {
        TurnConfig.completeOnce(lock, result, IceResult.NO_RESPONSE);
    }

    @Override
    public void onSetFailure(String error) {
        TurnConfig.completeOnce(lock, result, IceResult.NO_RESPONSE);
    }
}
