package unnamed;

/**
 * What a FrameEncoder is set up with: the video MIME type, bitrate in bit/s, frame rate, key-frame
 * interval in seconds, the cap on the short side in pixels (0 for none) and whether the size is
 * kept once the encoder runs.
 */
public final class EncoderConfig {
    public final String mime;
    public final int bitrate;
    public final int fps;
    public final int keyframeIntervalSec;
    public final int maxShortSide;
    public final boolean lockSize;

    public EncoderConfig(String mime, int bitrate, int fps, int keyframeIntervalSec, int maxShortSide, boolean lockSize) {
        this.mime = mime;
        this.bitrate = bitrate;
        this.fps = fps;
        this.keyframeIntervalSec = keyframeIntervalSec;
        this.maxShortSide = maxShortSide;
        this.lockSize = lockSize;
    }
}
