package org.webrtc;

import java.util.Map;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: a codec name.
 */
public class VideoCodecInfo {
    public final String name;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
    }

    /** The stand-in hands frames on uncoded: it names the codecs the app asks for. */
    static VideoCodecInfo[] carried() {
        return new VideoCodecInfo[] {new VideoCodecInfo("VP8", Map.of()), new VideoCodecInfo("H264", Map.of())};
    }
}
