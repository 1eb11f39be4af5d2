package unnamed;

/**
 * Encoder settings of one recording quality (MediaFiles.qualityPreset): the name, the largest
 * short side in pixels (0 keeps the camera's size), the frame rate and the bit rate.
 */
public final class QualityPreset {
    public final String name;
    public final int maxSize;
    public final int frameRate;
    public final int bitrate;

    public QualityPreset(String name, int maxSize, int frameRate, int bitrate) {
        this.name = name;
        this.maxSize = maxSize;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
