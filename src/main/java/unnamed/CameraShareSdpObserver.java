/*
 * Serves as the WebRTC SDP observer for one camera-share session, and the variant byte picks its
 * role. Variant 0 watches offer creation: on success it sets the offer as the local description,
 * with a new variant-2 observer, and on failure it closes the session. Variant 2 then sends the
 * offer to the viewer as a signaling frame. Variant 1 marks the session and flushes the ICE
 * candidates queued on it. Any session change or frame send runs as a coroutine in the host's
 * workScope.
 */
package unnamed;

import android.util.Log;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class CameraShareSdpObserver implements SdpObserver {
    /**
     * Picks the role: 0 for offer creation, and 1 and 2 for the results of set calls. It also
     * decides how target is cast.
     */
    public final byte variant;
    public final CameraShareHost host;
    public final IncomingRequestState session;
    /**
     * Holds a PeerConnection for variants 0 and 1 and the created SessionDescription for variant
     * 2. A target of another type makes the casts fail.
     */
    public final Object target;

    /**
     * Always builds variant 0, the offer-creation observer for this peer connection.
     */
    public CameraShareSdpObserver(PeerConnection peerConnection, CameraShareHost cameraShareHost, IncomingRequestState incomingRequestState) {
        this.variant = 0;
        this.target = peerConnection;
        this.host = cameraShareHost;
        this.session = incomingRequestState;
    }

    /**
     * The caller must pair the variant with a target of the matching type.
     */
    public CameraShareSdpObserver(CameraShareHost cameraShareHost, IncomingRequestState incomingRequestState, Object obj, byte variant) {
        this.variant = variant;
        this.host = cameraShareHost;
        this.session = incomingRequestState;
        this.target = obj;
    }

    @Override // org.webrtc.SdpObserver
    public final void onCreateFailure(String str) {
        switch (this.variant) {
            case 0:
                // When the offer fails, the failure is logged and the session is closed from the
                // host's work scope.
                Log.e("CameraShareHost", "createOffer failed: " + str);
                CameraShareHost cameraShareHost = this.host;
                IncomingRequestState failedSession = this.session;
                // The close runs in a coroutine rather than inside this callback.
                BuildersKt.launch(cameraShareHost.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                    cameraShareHost.closeSession(failedSession, "offer-failed", true);
                    return Unit.INSTANCE;
                });
                return;
            default:
                Log.w("CameraShareHost", "sdp create failed: " + str);
                return;
        }
    }

    @Override // org.webrtc.SdpObserver
    public final void onSetFailure(String str) {
        // Every variant only logs a set failure, and the session is not closed here.
        Log.w("CameraShareHost", "sdp set failed: " + str);
    }

    @Override // org.webrtc.SdpObserver
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        switch (this.variant) {
            case 0:
                // A null description is ignored, so nothing further happens for this offer.
                if (sessionDescription != null) {
                    PeerConnection peerConnection = (PeerConnection) this.target;
                    IncomingRequestState incomingRequestState = this.session;
                    // Chains the next step: the variant-2 observer holds this description, so it
                    // can send the description once setLocalDescription reports success.
                    peerConnection.setLocalDescription(new CameraShareSdpObserver(this.host, incomingRequestState, sessionDescription, (byte) 2), sessionDescription);
                    return;
                }
                return;
            // Variants 1 and 2 ignore creation results.
            default:
                return;
        }
    }

    @Override // org.webrtc.SdpObserver
    public final void onSetSuccess() {
        // Only variants 1 and 2 react, each from the host's work scope. Variant 0 ignores this
        // callback.
        switch (this.variant) {
            case 1:
                CameraShareHost cameraShareHost = this.host;
                CoroutineScope connectRepository = cameraShareHost.workScope;
                PeerConnection peerConnection = (PeerConnection) this.target;
                IncomingRequestState incomingRequestState = this.session;
                // The viewer's answer is in place: the candidates that came before it are added
                // now, and later ones go straight to the peer.
                BuildersKt.launch(connectRepository, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                    incomingRequestState.hasOffer = true;
                    // queuedEvents must hold only IceCandidate objects, or this cast fails.
                    for (Object queued : incomingRequestState.queuedEvents) {
                        peerConnection.addIceCandidate((IceCandidate) queued);
                    }
                    // The list is cleared after the loop, so a later run does not add the same
                    // candidates again.
                    incomingRequestState.queuedEvents.clear();
                    return Unit.INSTANCE;
                });
                return;
            case 2:
                CameraShareHost cameraShareHost2 = this.host;
                CoroutineScope connectRepository2 = cameraShareHost2.workScope;
                SessionDescription sessionDescription = (SessionDescription) this.target;
                IncomingRequestState incomingRequestState2 = this.session;
                // The offer is set locally, so it goes to the viewer.
                BuildersKt.launch(connectRepository2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                    try {
                        // The frame body is a JSON object holding type "offer" and the SDP text.
                        CameraShareHost.sendFrame(incomingRequestState2, "signaling",
                                new JSONObject().put("type", "offer").put("sdp", sessionDescription.description).toString());
                    } catch (JSONException e) {
                        // A JSON failure is only logged, so the viewer gets no offer and the
                        // session stays open.
                        Log.w("CameraShareHost", "offer not sent", e);
                    }
                    return Unit.INSTANCE;
                });
                return;
            default:
                return;
        }
    }
}
