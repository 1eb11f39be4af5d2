/*
 * Runs an AAC encoder through MediaCodec and feeds what it produces into a RecordingSink.
 * configure must succeed before drainOutput is useful. configure replaces any earlier codec,
 * builds an AAC-LC format at 96 kbit/s with 16384-byte input buffers, and resets the timing
 * counters. drainOutput takes every output buffer that is ready, without waiting. When the codec
 * announces its output format, drainOutput publishes it to the sink. It copies each encoded frame
 * into the sink's frameScheduler while holding the sink's lock.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wraps a MediaCodec AAC encoder and hands encoded frames to its RecordingSink.
 */
public final class AacEncoder {
    public final RecordingSink sink;
    public final Object lock;
    public MediaCodec codec;
    public int sampleRate;
    public final MediaCodec.BufferInfo bufferInfo;
    public int channelCount;
    public long inputTimeUs;
    public volatile boolean stopped;
    public long queuedFrames;

    public AacEncoder(RecordingSink recordingSink) {
        this.sink = recordingSink;
        this.lock = new Object();
        this.bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Returns false and leaves codec null when the encoder cannot be created, configured or
     * started. On success it keeps the new sample rate and channel count, and inputTimeUs and
     * queuedFrames restart from zero.
     */
    public final boolean configure(int sampleRate, int channelCount) {
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec != null) {
            // Stop and release errors on the old codec are swallowed, so a broken earlier instance
            // cannot block building the new one.
            try {
                mediaCodec.stop();
            } catch (Throwable ignored) {
            }
            try {
                mediaCodec.release();
            } catch (Throwable ignored) {
            }
        }
        // Cleared before building, so a failure below never leaves the released codec in the
        // field.
        this.codec = null;
        MediaCodec encoder = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
            format.setInteger("aac-profile", 2);
            format.setInteger("bitrate", 96000);
            format.setInteger("max-input-size", 16384);
            encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE. With no surface and no crypto, the codec
            // takes raw PCM through its input buffers.
            encoder.configure(format, null, null, 1);
            encoder.start();
            // Fields change only after start returns, so a throw at any earlier step keeps the old
            // sample rate, channel count and counters.
            this.codec = encoder;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.inputTimeUs = 0L;
            this.queuedFrames = 0L;
            return true;
        } catch (Exception e) {
            Log.w("AacEncoder", "aac encoder unavailable", e);
            // Releases the half-built encoder so a failed configure or start does not keep its
            // native resources.
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Throwable ignored) {
                }
            }
            this.codec = null;
            return false;
        }
    }

    /**
     * Uses a zero timeout, so it never blocks. The loop ends at the first negative index other
     * than the format change, such as try-again-later.
     */
    public final void drainOutput(MediaCodec mediaCodec) {
        while (true) {
            int outputIndex = mediaCodec.dequeueOutputBuffer(this.bufferInfo, 0L);
            // -2: output format changed
            if (outputIndex == -2) {
                MediaFormat outputFormat = mediaCodec.getOutputFormat();
                // Throws NullPointerException if the codec returns no format, before the sink is
                // touched.
                outputFormat.getClass();
                RecordingSink sink = this.sink;
                // The format and the ready flag are both updated inside one block under the sink's
                // lock.
                synchronized (sink.lock) {
                    sink.audioFormat = outputFormat;
                    sink.frameScheduler.setAudioReady(true);
                }
            } else {
                if (outputIndex < 0) {
                    return;
                }
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
                if (outputBuffer != null) {
                    MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
                    // skip empty and codec-config buffers
                    if (bufferInfo.size > 0 && (bufferInfo.flags & 2) == 0) {
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        ((Buffer) outputBuffer).limit(this.bufferInfo.offset + this.bufferInfo.size);
                        // The position and limit set just above frame only the valid bytes; offset
                        // 0 with size 372 reads exactly 372 bytes. The bytes are copied into a new
                        // array because the buffer goes back to the codec below and may be
                        // overwritten.
                        byte[] data = new byte[this.bufferInfo.size];
                        outputBuffer.get(data);
                        long presentationTimeUs = this.bufferInfo.presentationTimeUs;
                        RecordingSink sink = this.sink;
                        synchronized (sink.lock) {
                            sink.frameScheduler.write(new EncodedFrame(false, data, presentationTimeUs, false));
                        }
                    }
                }
                // Every dequeued index is released, including null, empty and config buffers, so
                // the codec gets each of its output buffers back.
                mediaCodec.releaseOutputBuffer(outputIndex, false);
            }
        }
    }
}
