package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the stream ids a far track was sent with (onAddTrack).
 */
public class MediaStream {
    final String id;

    MediaStream(String id) {
        this.id = id;
    }
}
