package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: holds the track that a far sender feeds.
 */
public class RtpReceiver {
    final MediaStreamTrack track;
    PeerConnection peer;
    boolean linked;
    long frames;
    long bytes;
    int width;
    int height;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
