/*
 * Coordinates recording. updateState switches between off, motion-triggered and continuous modes,
 * rebuilds the video encoder config when the quality changes, and creates or tears down the AAC
 * encoder. Video frames pass straight to FrameEncoder while recording is true. PCM from onData is
 * timestamped and queued into the AAC MediaCodec under the encoder's lock. A main-thread handler
 * runs rotateSegment to move continuous recordings to a new file, and once release has run,
 * updateState does nothing.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.EglBase;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Receives WebRTC video frames and audio data while recording and hands them to the video recorder
 * and the AAC encoder. (This WebRTC build has no audio track sinks, so onData gets PCM only from a
 * caller that has it.)
 */
public final class RecordingSink implements VideoSink {
    public final RecordConfig config;
    public final RecordingListener listener;
    /**
     * Held whenever frameScheduler or audioFormat is changed here.
     */
    public final Object lock;
    public final Handler handler;
    public final ExecutorService executor;
    /**
     * Volatile so that frame and audio callers on other threads see the latest value.
     */
    public volatile RecordingSettings settings;
    public volatile boolean recording;

    public MediaFormat videoFormat;
    public MediaFormat audioFormat;
    public AacEncoder encoder;
    public final Runnable refreshTask;
    public final FrameEncoder frameSink;
    public final FrameScheduler frameScheduler;
    public volatile boolean released;

    public RecordingSink(
        EglBase.Context context,
        RecordConfig sessionConfig,
        RecordingListener listener) {
        this.config = sessionConfig;
        this.listener = listener;
        this.lock = new Object();
        // This handler is on the main looper, so rotateSegment runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 0));
        this.settings = new RecordingSettings();
        RecordingSettings recordingSettings = this.settings;
        QualityPreset preset = MediaFiles.qualityPreset(recordingSettings.quality);
        // Video starts with the quality preset of the default settings; updateState rebuilds this
        // config only when the quality differs.
        EncoderConfig config = new EncoderConfig("video/avc", preset.bitrate, preset.frameRate, 1, preset.maxSize, true);
        RecorderCallback callback = new RecorderCallback(this);
        this.frameSink = new FrameEncoder(context, "record", config, callback);
        // CallbackDispatcher kind 0 opens a recording file; DispatchTask kind 1 asks the encoder for
        // a key frame on its handler.
        this.frameScheduler = new FrameScheduler(
            new CallbackDispatcher(this, (byte) 0),
            new DispatchTask(this, (byte) 1));
        // Kept as a single Runnable instance so that removeCallbacks can find it and drop it.
        this.refreshTask = this::rotateSegment;
    }

    public final void updateState(boolean enabled, RecordingSettings newSettings) {
        newSettings.getClass();
        // After release nothing changes, so a late call cannot restart recording.
        if (this.released) {
            return;
        }
        // Compared before the new settings are stored, so only a real quality change rebuilds the
        // encoder config.
        boolean sameQuality = Objects.equals(newSettings.quality, this.settings.quality);
        this.settings = newSettings;
        if (!sameQuality) {
            FrameEncoder recorder = this.frameSink;
            QualityPreset preset = MediaFiles.qualityPreset(newSettings.quality);
            recorder.updateConfig(new EncoderConfig("video/avc", preset.bitrate, preset.frameRate, 1, preset.maxSize, true));
        }
        // The AAC encoder is made on demand, so repeated enable calls reuse the existing one.
        if (enabled && this.encoder == null) {
            this.encoder = new AacEncoder(this);
        }
        this.recording = enabled;
        RecordingMode scheduleMode;
        if (!enabled) {
            scheduleMode = RecordingMode.OFF;
        } else if (newSettings.motionOnly) {
            scheduleMode = RecordingMode.MOTION;
        } else {
            scheduleMode = RecordingMode.CONTINUOUS;
        }
        // Mode and active flag change together under the lock; disabling also resets the
        // scheduler.
        synchronized (this.lock) {
            this.frameScheduler.setMode(scheduleMode);
            FrameScheduler scheduler = this.frameScheduler;
            scheduler.active = enabled;
            if (!enabled) {
                scheduler.reset();
            }
        }
        // Any queued refresh is dropped first, so at most one stays pending. A continuous recording
        // moves on to a new file at each full minute.
        this.handler.removeCallbacks(this.refreshTask);
        if (scheduleMode == RecordingMode.CONTINUOUS) {
            Handler handler = this.handler;
            Runnable refreshTask = this.refreshTask;
            // Example: at 12.5 s past a minute, floorMod is 12500 and the delay is 47500 ms. At 58
            // s, 60000 minus 58000 gives 2000, which is under 3000, so the delay becomes 62000.
            long floorMod = Math.floorMod(System.currentTimeMillis(), 60000L);
            long delay = 60000 - floorMod;
            if (delay < 3000) { // the next full minute is under 3 s away: wait for the one after it
                delay = 120000 - floorMod;
            }
            handler.postDelayed(refreshTask, delay);
        }
        // stopped is set under the encoder's lock before the codec is torn down, so onData calls
        // that wait on the lock see it and bail out. Errors from stop and release are swallowed,
        // so the codec field is always cleared.
        if (!enabled) {
            AacEncoder encoder = this.encoder;
            if (encoder != null) {
                synchronized (encoder.lock) {
                    encoder.stopped = true;
                    MediaCodec mediaCodec = encoder.codec;
                    if (mediaCodec != null) {
                        try {
                            mediaCodec.stop();
                        } catch (Throwable ignored) {
                        }
                        try {
                            mediaCodec.release();
                        } catch (Throwable ignored) {
                        }
                    }
                    encoder.codec = null;
                }
            }
            this.encoder = null;
            synchronized (this.lock) {
                // The audio format is dropped and the scheduler is told audio is not ready, so a
                // later recording does not use the old format.
                this.audioFormat = null;
                this.frameScheduler.setAudioReady(false);
            }
        }
    }

    /** Starts the next recording file and comes back a minute later. */
    public final void rotateSegment() {
        synchronized (this.lock) {
            this.frameScheduler.rotate();
        }
        // After the first aligned post it re-posts itself every 60 s until updateState removes it.
        this.handler.postDelayed(this.refreshTask, 60000L);
    }

    /** Ends recording for good: the open file is finished and the encoders are released. */
    public final void release() {
        if (this.released) {
            return;
        }
        // updateState runs before released is set, because it returns at once when released is
        // true.
        updateState(false, this.settings);
        this.released = true;
        this.frameSink.close();
        this.executor.shutdown();
    }

    public final void onData(ByteBuffer data, int srcBps, int srcHz, int ch, int frames, long ptsNs) {
        data.getClass();
        if (!this.recording) {
            return;
        }
        AacEncoder aacEncoder = this.encoder;
        // Only 16-bit PCM with one or two channels, a positive rate and a positive frame count is
        // encoded; anything else is silently dropped.
        if (aacEncoder == null || aacEncoder.stopped || srcBps != 16 || srcHz <= 0 || ch < 1 || ch >= 3 || frames <= 0) {
            return;
        }
        synchronized (aacEncoder.lock) {
            // Checked again under the lock, since updateState may have stopped the encoder after
            // the unlocked check.
            if (aacEncoder.stopped) {
                return;
            }
            // The codec is configured again when it is missing or when the rate or channel count
            // changes; if configure fails, this buffer is dropped.
            if (aacEncoder.codec == null || srcHz != aacEncoder.sampleRate || ch != aacEncoder.channelCount ? !aacEncoder.configure(srcHz, ch) : false) {
                return;
            }
            MediaCodec mediaCodec = aacEncoder.codec;
            if (mediaCodec == null) {
                return;
            }
            long nowUs = System.nanoTime() / 1000;
            long baseTimeUs = aacEncoder.inputTimeUs;
            // restart the timeline when unset or when it drifts more than 200 ms from the clock
            if (baseTimeUs == 0 || Math.abs(nowUs - (baseTimeUs + ((aacEncoder.queuedFrames * 1000000) / aacEncoder.sampleRate))) > 200000) {
                aacEncoder.inputTimeUs = nowUs;
                aacEncoder.queuedFrames = 0L;
            }
            long presentationTimeUs = aacEncoder.inputTimeUs + ((aacEncoder.queuedFrames * 1000000) / aacEncoder.sampleRate);
            aacEncoder.queuedFrames += frames;
            ByteBuffer duplicate = data.duplicate();
            // The read is capped at ch*frames*2 bytes, for example 2 channels x 480 frames x 2 =
            // 1920. Using a duplicate leaves the caller's buffer position untouched.
            duplicate.limit(Math.min(duplicate.limit(), duplicate.position() + (ch * frames * 2)));
            try {
                // With a zero timeout the data is dropped when no input buffer is free, but output
                // is still drained.
                int dequeueInputBuffer = mediaCodec.dequeueInputBuffer(0L);
                if (dequeueInputBuffer >= 0) {
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(dequeueInputBuffer);
                    if (inputBuffer != null) {
                        inputBuffer.clear();
                        // Data larger than the input buffer is cut to fit it, and the rest is
                        // lost.
                        if (duplicate.remaining() > inputBuffer.remaining()) {
                            duplicate.limit(duplicate.position() + inputBuffer.remaining());
                        }
                        int remaining = duplicate.remaining();
                        inputBuffer.put(duplicate);
                        mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, remaining, presentationTimeUs, 0);
                    }
                }
                aacEncoder.drainOutput(mediaCodec);
            } catch (Exception e) {
                Log.w("AacEncoder", "aac feed failed: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        frame.getClass();
        // Frames that arrive while not recording are ignored.
        if (this.recording) {
            frameSink.onFrame(frame);
        }
    }
}
