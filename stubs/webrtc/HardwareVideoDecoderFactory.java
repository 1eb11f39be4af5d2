package org.webrtc;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: a plain object naming the carried codecs.
 */
public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
    public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {}

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return VideoCodecInfo.carried();
    }
}
