/*
 * Watches a WebRTC peer connection for two signals only: a gathered candidate whose SDP contains "
 * typ relay", which marks a relay (TURN) candidate in ICE, and candidate errors with code 401 or
 * 431. A relay candidate reports IceResult.OK through TurnConfig.completeOnce, passing the owner
 * object and the result box; the error codes set a boolean flag. Both refs come from the caller
 * that built this observer, so it sees the results through them. Every other callback is empty.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public final class IceCandidateListener implements PeerConnection.Observer {
    public final Ref.BooleanRef state;
    public final Object owner;
    /**
     * Result box handed to TurnConfig.completeOnce when a relay candidate appears.
     */
    public final Ref.ObjectRef<IceResult> iceHandler;

    public IceCandidateListener(Object obj, Ref.ObjectRef<IceResult> valueBox, Ref.BooleanRef connectionState) {
        this.owner = obj;
        this.iceHandler = valueBox;
        this.state = connectionState;
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreamArr) {
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
        if (iceCandidate == null) {
            return;
        }
        String str = iceCandidate.sdp;
        // The leading space ties the match to the candidate-type token; a null SDP or a host or
        // server-reflexive candidate leaves the result box untouched.
        if (str == null || !str.contains(" typ relay")) {
            return;
        }
        TurnConfig.completeOnce(this.owner, this.iceHandler, IceResult.OK);
    }

    /**
     * Error codes 401 and 431 both mark authentication as seen. A null event or any other code leaves it
     * unchanged, and nothing here clears it.
     */
    @Override
    public final void onIceCandidateError(IceCandidateErrorEvent iceCandidateErrorEvent) {
        if (iceCandidateErrorEvent != null && iceCandidateErrorEvent.errorCode == 401) {
            this.state.element = true;
        } else if (iceCandidateErrorEvent == null || iceCandidateErrorEvent.errorCode != 431) {
        } else {
            this.state.element = true;
        }
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] iceCandidateArr) {
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean z) {
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public final void onRenegotiationNeeded() {
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }
}
