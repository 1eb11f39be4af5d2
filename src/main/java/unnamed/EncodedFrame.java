package unnamed;

/**
 * One encoded sample for a recording: video or audio, its bytes, its presentation time in
 * microseconds and whether it is a key frame.
 */
public final class EncodedFrame {
    public final boolean video;
    public final byte[] data;
    public final long presentationTimeUs;
    public final boolean keyFrame;

    public EncodedFrame(boolean video, byte[] data, long presentationTimeUs, boolean keyFrame) {
        this.video = video;
        this.data = data;
        this.presentationTimeUs = presentationTimeUs;
        this.keyFrame = keyFrame;
    }
}
