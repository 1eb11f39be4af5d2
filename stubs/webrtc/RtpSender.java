package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: sends its track's frames to the receiver linked on the far peer, counting them.
 */
public class RtpSender {
    final PeerConnection peer;
    List<String> streamIds = new ArrayList<>();
    volatile MediaStreamTrack track;
    volatile RtpReceiver far;
    private RtpParameters parameters = new RtpParameters();
    long frames;
    long bytes;

    RtpSender(PeerConnection peer) {
        this.peer = peer;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        if (this.track instanceof VideoTrack) {
            ((VideoTrack) this.track).senders.remove(this);
        }
        this.track = track;
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).senders.add(this);
        }
        return true;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    /** One frame of the track, on the capturer's thread: to the far receiver's track. */
    void send(VideoFrame frame) {
        RtpReceiver to = far;
        if (to == null || peer.closed || to.peer.closed) {
            return;
        }
        int size = frame.getBuffer().getWidth() * frame.getBuffer().getHeight() * 3 / 2;
        synchronized (this) {
            frames++;
            bytes += size;
        }
        synchronized (to) {
            to.frames++;
            to.bytes += size;
            to.width = frame.getRotatedWidth();
            to.height = frame.getRotatedHeight();
        }
        ((VideoTrack) to.track).deliver(frame);
    }
}
