/*
 * Handles WebRTC peer-connection callbacks for a camera-share host and acts on three of them. A
 * FAILED ICE state starts CameraShareWatchdogKt.watchSession, each non-null local ICE candidate is
 * sent through CameraShareHost.sendCandidate, and each incoming audio track is enabled. Both
 * coroutine launches run in the host's workScope with the same connector, so these callbacks
 * return without waiting for that work. The remaining callbacks are empty.
 */
package unnamed;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.webrtc.AudioTrack;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public final class PeerObserver2 implements PeerConnection.Observer {
  /**
   * Request state passed to both sendCandidate and watchSession; set once at construction.
   */
  public final IncomingRequestState connector;
  public final CameraShareHost session;

  public PeerObserver2(IncomingRequestState connector, CameraShareHost session) {
    this.session = session;
    this.connector = connector;
  }

  @Override
  public final void onSignalingChange(PeerConnection.SignalingState newState) {}

  @Override
  public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    Objects.toString(iceConnectionState);

    // Only FAILED starts the watchdog; every other ICE state is ignored here.
    if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
      CameraShareHost host = session;

      BuildersKt.launch(
        host.workScope,
        EmptyCoroutineContext.INSTANCE,
        CoroutineStart.DEFAULT,
        (scope, continuation) -> CameraShareWatchdogKt.watchSession(host, connector, continuation)
      );
    }
  }

  @Override
  public final void onIceConnectionReceivingChange(boolean expected) {}

  @Override
  public final void onConnectionChange(PeerConnection.PeerConnectionState newState) {}

  @Override
  public final void onIceGatheringChange(PeerConnection.IceGatheringState newState) {}

  @Override
  public final void onIceCandidate(IceCandidate candidate) {
    // A null candidate is dropped rather than sent.
    if (candidate == null) return;

    CameraShareHost host = session;
    // The local candidate goes to the viewer from the host's work scope.
    BuildersKt.launch(
      host.workScope,
      EmptyCoroutineContext.INSTANCE,
      CoroutineStart.DEFAULT,
      (scope, continuation) -> {
        CameraShareHost.sendCandidate(connector, candidate);
        return Unit.INSTANCE;
      }
    );
  }

  @Override
  public final void onIceCandidatesRemoved(IceCandidate[] candidates) {}

  @Override
  public final void onAddStream(MediaStream stream) {}

  @Override
  public final void onRemoveStream(MediaStream stream) {}

  @Override
  public final void onDataChannel(DataChannel dataChannel) {}

  @Override
  public final void onRenegotiationNeeded() {}

  @Override
  public final void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

  @Override
  public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {}

  @Override
  public final void onTrack(RtpTransceiver transceiver) {
    RtpReceiver receiver;
    MediaStreamTrack track = null;
    // A null transceiver or receiver leaves track null, which fails the instanceof test, so such
    // calls do nothing; non-audio tracks are left untouched as well.
    if (transceiver != null) {
      receiver = transceiver.getReceiver();
      track = null;
      if (receiver != null) {
        track = receiver.track();
      }
    }

    if (track instanceof AudioTrack) {
      // Any Throwable from setEnabled is swallowed so that the callback never throws back into
      // WebRTC.
      try {
        ((AudioTrack) track).setEnabled(true);
      } catch (Throwable th) {
      }
    }
  }
}
