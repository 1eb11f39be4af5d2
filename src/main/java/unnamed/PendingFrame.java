package unnamed;

import java.util.LinkedHashMap;

/**
 * A frame RtpDepacketizer is still collecting: its fragments by index, how many have arrived, and
 * the parity blocks received for it, keyed by their first fragment index.
 */
public final class PendingFrame {
    public final long frameId;
    public final int fragmentCount;
    public final boolean keyframe;
    public final byte[][] fragments;
    public int receivedCount;
    public final LinkedHashMap parity = new LinkedHashMap();
    // When the frame was first seen; the timeout sweep measures its age from here.
    public final long lastUpdateMs = System.currentTimeMillis();

    public PendingFrame(long frameId, int fragmentCount, boolean keyframe, byte[][] fragments) {
        this.frameId = frameId;
        this.fragmentCount = fragmentCount;
        this.keyframe = keyframe;
        this.fragments = fragments;
    }
}
