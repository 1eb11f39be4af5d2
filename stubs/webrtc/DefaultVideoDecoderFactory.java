package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: a plain object naming the carried codecs.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return VideoCodecInfo.carried();
    }
}
