package unnamed;

/**
 * Settings of a FrameEncoder: codec mime type, bit rate, frame rate, key-frame interval in
 * seconds, the largest short side in pixels (0 keeps the frame size) and whether a running
 * encoder keeps its size when frames change size in the same orientation.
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
