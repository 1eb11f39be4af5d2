package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the codecs a factory names.
 */
public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
