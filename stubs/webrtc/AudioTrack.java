package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: a plain track; no sound is carried.
 */
public class AudioTrack extends MediaStreamTrack {
    volatile double volume = 1;

    AudioTrack(String id) {
        super(id);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
