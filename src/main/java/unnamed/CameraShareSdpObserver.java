package unnamed;

import android.util.Log;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * One class covers three roles, chosen by variant. 0 watches createOffer on the PeerConnection
 * target. 1 watches a description being set on the PeerConnection target. 2 watches the local
 * description being set, and its target is that SessionDescription.
 */
public final class CameraShareSdpObserver extends SdpObserverAdapter {
    public final byte variant;
    public final CameraShareHost host;
    public final IncomingRequestState session;
    public final Object target;

    /**
     * Always selects variant 0, the createOffer observer.
     */
    public CameraShareSdpObserver(PeerConnection peerConnection, CameraShareHost cameraShareHost, IncomingRequestState incomingRequestState) {
        this.variant = 0;
        this.target = peerConnection;
        this.host = cameraShareHost;
        this.session = incomingRequestState;
    }

    public CameraShareSdpObserver(CameraShareHost cameraShareHost, IncomingRequestState incomingRequestState, Object obj, byte variant) {
        this.variant = variant;
        this.host = cameraShareHost;
        this.session = incomingRequestState;
        this.target = obj;
    }

    @Override // unnamed.SdpObserverAdapter
    public final void onCreateFailure(String str) {
        switch (this.variant) {
            case 0:
                // When the offer fails, the failure is logged and RoomCloseAction is started for
                // this session.
                Log.e("CameraShareHost", "createOffer failed: " + str);
                CameraShareHost cameraShareHost = this.host;
                CompatUtils.startCoroutine(cameraShareHost.workScope, null, new RoomCloseAction(cameraShareHost, this.session, null, (byte) 0), 3);
                return;
            default:
                super.onCreateFailure(str);
                return;
        }
    }

    @Override // unnamed.SdpObserverAdapter
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        switch (this.variant) {
            case 0:
                // A null description is ignored, so the flow stops without any failure handling.
                if (sessionDescription != null) {
                    PeerConnection peerConnection = (PeerConnection) this.target;
                    IncomingRequestState incomingRequestState = this.session;
                    // The chained variant-2 observer carries the offer, so it can be used once
                    // setLocalDescription succeeds.
                    peerConnection.setLocalDescription(new CameraShareSdpObserver(this.host, incomingRequestState, sessionDescription, (byte) 2), sessionDescription);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // unnamed.SdpObserverAdapter
    public final void onSetSuccess() {
        // Only variants 1 and 2 react. Each starts an IceCandidateSender with its own target and a
        // matching variant byte. Variant 0 ignores this callback.
        switch (this.variant) {
            case 1:
                CameraShareHost cameraShareHost = this.host;
                ConnectRepository connectRepository = cameraShareHost.workScope;
                PeerConnection peerConnection = (PeerConnection) this.target;
                IncomingRequestState incomingRequestState = this.session;
                CompatUtils.startCoroutine(connectRepository, null, new IceCandidateSender(cameraShareHost, incomingRequestState, peerConnection, null, (byte) 2), 3);
                return;
            case 2:
                CameraShareHost cameraShareHost2 = this.host;
                ConnectRepository connectRepository2 = cameraShareHost2.workScope;
                SessionDescription sessionDescription = (SessionDescription) this.target;
                IncomingRequestState incomingRequestState2 = this.session;
                CompatUtils.startCoroutine(connectRepository2, null, new IceCandidateSender(cameraShareHost2, incomingRequestState2, sessionDescription, null, (byte) 1), 3);
                return;
            default:
                return;
        }
    }
}
