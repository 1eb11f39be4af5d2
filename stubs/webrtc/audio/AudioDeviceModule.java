package org.webrtc.audio;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the audio module kind.
 */
public interface AudioDeviceModule {
    void release();
}
