package unnamed;

import android.media.MediaFormat;
import android.util.Log;

/** Takes the recording encoder's output into its RecordingSink, under the sink's lock. */
public final class RecorderCallback implements EncoderListener {
    public final RecordingSink sink;

    public RecorderCallback(RecordingSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onEncodedFrame(long presentationTime, boolean keyFrame, byte[] data) {
        synchronized (sink.lock) {
            sink.frameScheduler.write(new EncodedFrame(true, data, presentationTime, keyFrame));
        }
    }

    @Override
    public final void onEncoderError(String error) {
        Log.w("CameraRecorder", "recording encoder: " + error);
    }

    /** A file can be opened only once the video format (with its codec data) is known. */
    @Override
    public final void onOutputFormatChanged(MediaFormat mediaFormat) {
        synchronized (sink.lock) {
            sink.videoFormat = mediaFormat;
        }
    }
}
