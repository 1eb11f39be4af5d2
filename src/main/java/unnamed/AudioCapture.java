package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Opus encoder (48 kHz, mono) for a viewer's native UDP audio. SwitchingCallback feeds it the
 * microphone samples under this object's lock; each encoded packet goes to callback with its
 * presentation time in microseconds.
 */
public final class AudioCapture {
    // Whether this device has an Opus encoder; without one no viewer gets UDP audio.
    public static final AtomicBoolean flag = new AtomicBoolean(CompatUtils.supportsEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS));

    // Null when the encoder could not be started, so the session leaves UDP audio off.
    public final Function2<byte[], Long, Unit> callback;
    public MediaCodec codec;
    public boolean released;
    public long presentationTimeUs;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public AudioCapture(Function2<byte[], Long, Unit> callback) {
        MediaCodec encoder = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 48000, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Throwable t) {
            Log.w("CameraUdpVideo", "[CameraView] Opus encoder unavailable", t);
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Throwable ignored) {
                }
            }
            encoder = null;
        }
        this.codec = encoder;
        this.callback = encoder != null ? callback : null;
    }

    /**
     * Hands every finished packet to callback. Codec configuration output is not audio and is
     * skipped. Returns once the encoder has no more output ready.
     */
    public void drainOutput(MediaCodec codec) {
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue;
            }
            if (index < 0) {
                return;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            if (output != null && bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                byte[] packet = new byte[bufferInfo.size];
                output.position(bufferInfo.offset);
                output.get(packet, 0, bufferInfo.size);
                callback.invoke(packet, bufferInfo.presentationTimeUs);
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    /**
     * Stops the encoder once; the lock keeps it from being released in the middle of an encode.
     */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        MediaCodec c = codec;
        codec = null;
        if (c != null) {
            try {
                c.stop();
            } catch (Throwable ignored) {
            }
            try {
                c.release();
            } catch (Throwable ignored) {
            }
        }
    }
}
