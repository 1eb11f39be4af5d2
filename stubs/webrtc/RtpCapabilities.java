package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android), not the real
 * library, whose native part can't load on this JVM: the codecs the stand-in carries (it passes frames uncoded, so any).
 */
public class RtpCapabilities {
    public List<CodecCapability> codecs = new ArrayList<>();

    RtpCapabilities(MediaStreamTrack.MediaType mediaType) {
        if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
            for (VideoCodecInfo codec : VideoCodecInfo.carried()) {
                codecs.add(new CodecCapability(codec.name));
            }
        } else {
            codecs.add(new CodecCapability("opus"));
        }
    }

    public static class CodecCapability {
        public String name;

        CodecCapability(String name) {
            this.name = name;
        }
    }
}
