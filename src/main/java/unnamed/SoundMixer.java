package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function1;

/**
 * Mixes the deck's click sounds (res/raw deck_sound_NAME, 16-bit PCM WAV at 44.1 kHz) into one
 * streaming AudioTrack, so quick presses overlap instead of cutting each other off. The mixing
 * loop (TaskRunnable kind 13) runs on its own thread while sounds are queued and stops on its own
 * after a stretch of silence; start() brings it back.
 */
public final class SoundMixer {
    public final Context context;
    public final Function1<String, Unit> logger;
    /** Samples by sound name; null for a sound that is missing or unreadable. */
    public final HashMap<String, float[]> cache = new HashMap<>();
    public final Object lock = new Object();
    /** The sounds being mixed, guarded by lock. */
    public final ArrayList<SoundRequest> queue = new ArrayList<>();
    public volatile boolean playing;
    public volatile boolean failed;
    public AudioTrack track;

    public SoundMixer(Context context, Function1<String, Unit> logger) {
        this.context = context;
        this.logger = logger;
    }

    /** Starts the mixing thread unless it runs; a track that cannot be built disables the mixer. */
    public final void start() {
        synchronized (lock) {
            if (playing || failed) {
                return;
            }
            AudioTrack created;
            try {
                int minSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                created = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                        .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                        .setBufferSizeInBytes(Math.max(minSize, 441 * 2 * 4))
                        .setTransferMode(AudioTrack.MODE_STREAM).build();
                created.play();
            } catch (Throwable e) {
                failed = true;
                logger.invoke("mixer unavailable: " + e.getMessage());
                return;
            }
            track = created;
            playing = true;
            new Thread(new TaskRunnable(this, created, (byte) 13), "deck-sound").start();
        }
    }

    /** Reads a raw WAV resource as mono samples in -1..1. */
    public final float[] loadSamples(int resId) throws IOException {
        byte[] data;
        try (InputStream in = context.getResources().openRawResource(resId)) {
            data = ByteStreamsKt.readBytes(in);
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // "RIFF" .... "WAVE", then chunks: "fmt " gives channels and bits, "data" the samples.
        if (data.length < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file");
        }
        int channels = 1;
        int bits = 16;
        int pos = 12;
        while (pos + 8 <= data.length) {
            int id = buf.getInt(pos);
            int size = buf.getInt(pos + 4);
            int body = pos + 8;
            if (size < 0) {
                break;
            }
            if (id == 0x20746d66 && body + 16 <= data.length) {
                channels = Math.max(1, buf.getShort(body + 2));
                bits = buf.getShort(body + 14);
            } else if (id == 0x61746164) {
                if (bits != 16) {
                    throw new IOException("not 16-bit PCM");
                }
                int frames = Math.min(size, data.length - body) / (2 * channels);
                float[] samples = new float[frames];
                for (int i = 0; i < frames; i++) {
                    float sum = 0.0F;
                    for (int c = 0; c < channels; c++) {
                        sum += buf.getShort(body + (i * channels + c) * 2);
                    }
                    samples[i] = sum / channels / 32768.0F;
                }
                return samples;
            }
            // Chunks are padded to an even length.
            pos = body + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }
}
