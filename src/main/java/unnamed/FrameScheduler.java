package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Cuts the encoded samples of a RecordingSink into recording files. Continuous mode records all
 * the time and starts a new file at each rotate(); motion mode records from a motion event until
 * ten seconds after the last one. A file always starts at a video key frame; until one comes, a
 * key frame is requested. All calls are made under the sink's lock.
 */
public final class FrameScheduler {
    /** Time a motion recording goes on after the last motion event. */
    private static final long MOTION_TAIL_MS = 10_000;

    /** Opens a file: (motion, first sample time in µs) -> Muxer, or null when it cannot. */
    public final Function2<? super Boolean, ? super Long, ?> openMuxer;
    public final Function0<?> requestKeyFrame;
    public RecordingMode mode = RecordingMode.OFF;
    public boolean active;
    public boolean audioReady;
    public Muxer segment;
    public long motionUntilMs;
    public boolean rotatePending;
    public boolean keyFrameRequested;

    public FrameScheduler(Function2<? super Boolean, ? super Long, ?> openMuxer, Function0<?> requestKeyFrame) {
        this.openMuxer = openMuxer;
        this.requestKeyFrame = requestKeyFrame;
    }

    public final void setMode(RecordingMode newMode) {
        if (newMode != mode) {
            mode = newMode;
            closeSegment();
        }
    }

    public final void reset() {
        closeSegment();
        motionUntilMs = 0;
        rotatePending = false;
    }

    /** Once audio is ready, a file opened without an audio track is replaced at the next key frame. */
    public final void setAudioReady(boolean ready) {
        audioReady = ready;
        if (ready && segment != null && !segment.hasAudio()) {
            rotate();
        }
    }

    /** Motion was seen: a motion recording starts, or goes on for another ten seconds. */
    public final void onMotion() {
        motionUntilMs = System.currentTimeMillis() + MOTION_TAIL_MS;
        if (segment == null) {
            requestKey();
        }
    }

    /** The current file ends at the next key frame and a new one begins. */
    public final void rotate() {
        if (segment != null) {
            rotatePending = true;
            requestKey();
        }
    }

    public final void write(EncodedFrame frame) {
        if (frame.video && frame.keyFrame) keyFrameRequested = false;
        if (!active) return;
        if (!frame.video) {
            if (segment != null) segment.write(frame);
            return;
        }
        boolean wanted = mode == RecordingMode.CONTINUOUS
                || (mode == RecordingMode.MOTION && System.currentTimeMillis() < motionUntilMs);
        if (segment != null && (!wanted || (rotatePending && frame.keyFrame))) {
            closeSegment();
        }
        if (segment == null && wanted) {
            if (!frame.keyFrame) {
                requestKey();
                return;
            }
            segment = (Muxer) openMuxer.invoke(mode == RecordingMode.MOTION, frame.presentationTimeUs);
        }
        if (segment != null) {
            segment.write(frame);
        }
    }

    private void requestKey() {
        if (!keyFrameRequested) {
            keyFrameRequested = true;
            requestKeyFrame.invoke();
        }
    }

    private void closeSegment() {
        rotatePending = false;
        keyFrameRequested = false;
        Muxer current = segment;
        segment = null;
        if (current != null) {
            current.close();
        }
    }
}
