package host;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import net.obvolia.anydisplay.protocol.MessageEnvelope;

/**
 * STAND-IN for the desktop host program's WebRTC side (not the real host): the far peer of a
 * "webrtc" session, made through the org.webrtc stand-in in the same process. After the config
 * it offers a video track that carries a plain frame ten times a second (in a webcam session a
 * video section that receives, counting the frames) and the data channels the app takes (an input
 * channel, pen-state, desktop-input) as "signaling" offer and candidates; the app's answer and
 * candidates are applied; what the app sends on the input and pen-state channels is logged
 * decoded; send puts
 * one message on the input channel.
 */
public final class HostPeer implements PeerConnection.Observer {
    private final DesktopHostStandIn host;
    private final Writer out;
    private final PeerConnection peer;
    private final DataChannel input;
    /** The webcam frames that reached this peer's track (a webcam session). */
    public volatile int webcamFrames;
    private final java.util.Timer screen = new java.util.Timer("host-peer-screen", true);

    HostPeer(DesktopHostStandIn host, Writer out) {
        this.host = host;
        this.out = out;
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(null).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        peer = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
        input = listen(peer.createDataChannel("input", new DataChannel.Init()));
        listen(peer.createDataChannel("pen-state", new DataChannel.Init()));
        peer.createDataChannel("desktop-input", new DataChannel.Init());
        if (host.remote.handshake.optString("mode").equals("webcam")) {
            // The phone's webcam arrives on a receiving video section; its track counts the frames.
            ((VideoTrack) peer.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, new RtpTransceiver.RtpTransceiverInit(
                    RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)).getReceiver().track()).addSink(frame -> webcamFrames++);
        } else {
            VideoSource video = factory.createVideoSource(true);
            peer.addTrack(factory.createVideoTrack("host-screen", video), Collections.singletonList("host"));
            // The host's screen: a plain frame ten times a second while the peer is open.
            screen.scheduleAtFixedRate(new java.util.TimerTask() {
                @Override
                public void run() {
                    VideoFrame frame = new VideoFrame(new VideoFrame.PlainI420Buffer(64, 36, (byte) 128), 0, System.nanoTime());
                    video.getCapturerObserver().onFrameCaptured(frame);
                    frame.release();
                }
            }, 0, 100);
        }
        peer.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                peer.setLocalDescription(new Sdp(), offer);
                signal("offer", "sdp", offer.description);
            }
        }, new MediaConstraints());
    }

    /** The app's "signaling": its answer and its candidates. */
    void onSignaling(JSONObject message) {
        switch (message.optString("type")) {
            case "answer":
                peer.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.ANSWER, message.optString("sdp")));
                break;
            case "candidate":
                peer.addIceCandidate(new IceCandidate(message.optString("sdpMid"), message.optInt("sdpMLineIndex"), message.optString("sdp")));
                break;
            default:
                break;
        }
    }

    /** Sends text as one binary message on the input channel; false while it is not open. */
    public boolean send(String text) {
        return input.state() == DataChannel.State.OPEN
                && input.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), true));
    }

    void close() {
        screen.cancel();
        peer.dispose();
    }

    private DataChannel listen(DataChannel channel) {
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
            }

            @Override
            public void onStateChange() {
                host.log("channel " + channel.label() + " " + channel.state());
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                host.logInput(bytes);
            }
        });
        return channel;
    }

    /** One "signaling" envelope to the app: its type and key, value pairs. */
    private void signal(String type, Object... pairs) {
        try {
            JSONObject message = new JSONObject().put("type", type);
            for (int i = 0; i < pairs.length; i += 2) message.put((String) pairs[i], pairs[i + 1]);
            DesktopHostStandIn.write(out, new MessageEnvelope("signaling", message.toString()).toJson());
        } catch (IOException | JSONException e) {
            host.log("signaling not sent: " + e);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        signal("candidate", "sdp", candidate.sdp, "sdpMid", candidate.sdpMid, "sdpMLineIndex", candidate.sdpMLineIndex);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        host.log("ice " + state);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel channel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    /** An SdpObserver that only tells of failures. */
    private class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription description) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            host.log("sdp failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            host.log("sdp failed: " + error);
        }
    }
}
