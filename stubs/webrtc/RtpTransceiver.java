package org.webrtc;

import java.util.List;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: a sender and a receiver of one media kind and direction.
 */
public class RtpTransceiver {
    final MediaStreamTrack.MediaType mediaType;
    volatile RtpTransceiverDirection direction;
    final RtpSender sender;
    final RtpReceiver receiver;
    /** The mid of the offered section it took (PeerConnection.takeSections). */
    volatile String mid;
    private volatile boolean stopped;

    RtpTransceiver(PeerConnection peer, MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction) {
        this.mediaType = mediaType;
        this.direction = direction;
        this.sender = new RtpSender(peer);
        this.receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                ? new VideoTrack("receiver-" + System.identityHashCode(this)) : new AudioTrack("receiver-" + System.identityHashCode(this)));
        this.receiver.peer = peer;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public boolean isStopped() {
        return stopped || receiver.peer.closed;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        return true;
    }

    public void setCodecPreferences(List<RtpCapabilities.CodecCapability> codecs) {}

    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    public static final class RtpTransceiverInit {
        volatile RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }
}
