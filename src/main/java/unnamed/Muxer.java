package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One recording file being written: an MP4 muxer on a ".part" file next to the target, with a
 * video track and, when the audio format was known at opening, an audio track. Timestamps start at
 * the first video sample. close() finishes the file on the sink's executor, renames it to its
 * target name and reports it to the sink's listener.
 */
public final class Muxer {
    public final RecordingSink sink;
    public final File temp;
    public final File output;
    public final long sampleOffsetUs;
    public final MediaMuxer muxer;
    public final int videoTrack;
    public final int audioTrack;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    public int samples;

    public Muxer(RecordingSink sink, File temp, File output, MediaFormat videoFormat, MediaFormat audioFormat, long sampleOffsetUs) throws IOException {
        this.sink = sink;
        this.temp = temp;
        this.output = output;
        this.sampleOffsetUs = sampleOffsetUs;
        this.muxer = new MediaMuxer(temp.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.videoTrack = muxer.addTrack(videoFormat);
        this.audioTrack = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
        muxer.start();
    }

    public final boolean hasAudio() {
        return audioTrack >= 0;
    }

    /** Samples from before the first video sample are dropped. */
    public final void write(EncodedFrame frame) {
        int track = frame.video ? videoTrack : audioTrack;
        long timeUs = frame.presentationTimeUs - sampleOffsetUs;
        if (track < 0 || timeUs < 0) return;
        info.set(0, frame.data.length, timeUs, frame.keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        try {
            muxer.writeSampleData(track, ByteBuffer.wrap(frame.data), info);
            samples++;
        } catch (Throwable e) {
            Log.w("CameraRecorder", "mux write failed", e);
        }
    }

    public final void close() {
        sink.executor.execute(() -> {
            boolean ok;
            try {
                muxer.stop();
                ok = samples > 0;
            } catch (Throwable e) {
                // stop() throws when nothing was written; the part file is dropped then.
                Log.w("CameraRecorder", "mux stop failed", e);
                ok = false;
            }
            try {
                muxer.release();
            } catch (Throwable ignored) {
            }
            if (ok && temp.renameTo(output)) {
                sink.handler.post(new TaskRunnable(sink, this, (byte) 2));
            } else {
                temp.delete();
            }
        });
    }
}
