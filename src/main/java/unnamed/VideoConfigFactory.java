/*
 * Builds an EncoderConfig: codec "h265", matched exactly and case-sensitively, gives video/hevc
 * and any other string gives video/avc, with bitrate and frame rate taken from the quality preset.
 */
package unnamed;

import net.obvolia.anydisplay.protocol.CameraShareProtocol;

public abstract class VideoConfigFactory {
    public static EncoderConfig buildConfig(String codec, CameraShareProtocol.QualityPreset quality) {
        String mime = codec.equals("h265") ? "video/hevc" : "video/avc";
        return new EncoderConfig(mime, quality.getBitrate(), quality.getFps(),
                2, 0, false);
    }
}
