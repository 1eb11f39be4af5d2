/*
 * Encodes incoming video frames in hardware. onFrame throttles frames, retains the ones it keeps
 * and posts each to a dedicated handler thread as a task. drawFrame sizes the encoder, restarts it
 * when needed and renders the frame through EGL into the MediaCodec input surface. startEncoder
 * builds the codec, its input surface and an EGL context shared with the given one, then starts a
 * daemon output thread for that codec. releaseCodec stops that thread before releasing the codec,
 * EGL context and surface. Config changes come from any thread through volatile fields and are
 * applied live (bitrate) or picked up by the next frame via the reconfigure flag.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;

/**
 * Hardware video encoder: each VideoFrame it receives is drawn into the input Surface of a
 * MediaCodec, and the encoded samples go to the listener.
 */
public final class FrameEncoder implements VideoSink {

    private static final String TAG = "FrameEncoder";

    public final String name;
    public final HandlerThread handlerThread;
    public final Handler handler;
    public final EncoderListener listener;

    /**
     * Replaced whole by setBitrate and updateConfig, and volatile because onFrame reads fps on the
     * caller's thread while the encoder methods read it too.
     */
    public volatile EncoderConfig config;

    /**
     * Holds the mime type whose codec failed to configure or start; startEncoder refuses that mime
     * from then on, so only a config with another mime can bring the encoder back.
     */
    public String failedMimeType;

    public MediaCodec codec;
    public EglBase eglBase;  // encoder EGL context (shares eglContext)
    public Surface inputSurface;
    public Thread outputThread;
    public volatile boolean running;
    public int encoderWidth;
    public int encoderHeight;
    // set after a configure failure: sizes are then aligned to 16 instead of 2
    public boolean useAlignedSize;

    public final GlRectDrawer drawer;
    public final VideoFrameDrawer frameDrawer;
    public final EglBase.Context eglContext;
    /**
     * Counts frames onFrame has posted; it is decremented here only when posting fails, and
     * onFrame drops new frames while it is two or more.
     */
    public final AtomicInteger pendingFrames = new AtomicInteger();
    public volatile boolean closed;
    /**
     * Set by updateConfig from any thread; the next drawFrame clears it and restarts the encoder
     * even at an unchanged size.
     */
    public volatile boolean reconfigure;

    public volatile byte[] configData;
    public volatile int configWidth, configHeight;
    /**
     * Surface timestamp of the last drawn frame, used by onFrame's throttle; it is zero until the
     * first draw, which lets the first frame through.
     */
    public long lastFrameTimeNanos;

    public FrameEncoder(EglBase.Context sharedEglContext, String name, EncoderConfig format, EncoderListener listener) {
        this.eglContext = sharedEglContext;
        this.name = name;
        this.listener = listener;

        // Each encoder gets its own looper thread, and tasks posted to handler run there in order.
        handlerThread = new HandlerThread("Enc-".concat(name));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        this.config = format;
        drawer = new GlRectDrawer();
        frameDrawer = new VideoFrameDrawer();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (closed) return;
        // Drops the frame while two or more posted frames are outstanding, so the handler queue
        // can't build up.
        if (pendingFrames.get() >= 2) return;

        int fps = config.fps;
        if (fps < 1) fps = 1;
        long now = System.nanoTime();
        if (lastFrameTimeNanos != 0) {
            // A frame closer than 85% of the frame period to the last drawn one is dropped, so one
            // arriving slightly early still passes; e.g. fps 30 gives 1e9/30 = 33,333,333 ns,
            // times 85/100 = 28,333,333 ns.
            long minInterval = (1_000_000_000L / fps) * 85L / 100L;
            if (now - lastFrameTimeNanos < minInterval) return;
        }

        // The frame is retained so its buffer outlives this callback; if posting fails because the
        // looper is quitting, the retain and the count are undone at once.
        frame.retain();
        pendingFrames.incrementAndGet();
        if (!handler.post(new TaskRunnable(this, frame, (byte) 19))) {
            frame.release();
            pendingFrames.decrementAndGet();
        }
    }

    public void drawFrame(VideoFrame frame) {
        if (closed) return;

        int rawW = frame.getRotatedWidth();
        int rawH = frame.getRotatedHeight();
        // The target is the rotated frame size, scaled down to maxShortSide and aligned, so it
        // already matches what startEncoder will configure.
        Pair aligned = computeAlignedSize(rawW, rawH);
        int frameW = ((Number) aligned.getFirst()).intValue();
        int frameH = ((Number) aligned.getSecond()).intValue();
        if (frameW <= 0 || frameH <= 0) return;

        int width = frameW;
        int height = frameH;
        // With lockSize on, a running 1280x720 encoder keeps its size when a 1276x716 landscape
        // frame arrives, and the frame is drawn to fill 1280x720; a portrait frame still forces a
        // restart.
        if (config.lockSize && codec != null && !reconfigure) {
            // Keep the current encoder size unless the orientation (portrait ↔ landscape) flipped
            boolean frameLandscape = frameW > frameH;
            boolean encLandscape = encoderWidth > encoderHeight;
            if (frameLandscape == encLandscape) {
                width = encoderWidth;
                height = encoderHeight;
            }
        }

        // A size change, a pending reconfigure or a missing codec restarts the encoder;
        // reconfigure is cleared before the attempt, so one updateConfig causes one restart even
        // if the attempt fails.
        if (codec == null || reconfigure || width != encoderWidth || height != encoderHeight) {
            reconfigure = false;
            if (!startEncoder(width, height)) return;
        }

        if (eglBase == null) return;
        // The encoder's EGL surface is cleared to opaque black, then the frame is drawn to fill
        // the whole width by height viewport.
        eglBase.makeCurrent();
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameDrawer.drawFrame(frame, drawer, null, 0, 0, width, height);
        // swapBuffers with a nanoTime timestamp hands the frame to the codec with that
        // presentation time, and the same time feeds onFrame's throttle.
        long surfaceTs = System.nanoTime();
        eglBase.swapBuffers(surfaceTs);
        lastFrameTimeNanos = surfaceTs;
    }

    public boolean startEncoder(int width, int height) {
        // Tears down the previous codec and output thread before building a new one.
        releaseCodec();
        EncoderConfig cfg = config;
        // A mime that failed before is not retried, and drawFrame then just skips drawing.
        if (Objects.equals(failedMimeType, cfg.mime)) return false;

        MediaFormat fmt = MediaFormat.createVideoFormat(cfg.mime, width, height);
        // COLOR_FormatSurface makes the codec take input from createInputSurface instead of byte
        // buffers, and VBR lets the rate vary around cfg.bitrate.
        fmt.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        fmt.setInteger(MediaFormat.KEY_BIT_RATE, cfg.bitrate);
        fmt.setInteger(MediaFormat.KEY_FRAME_RATE, cfg.fps);
        fmt.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, cfg.keyframeIntervalSec);
        fmt.setInteger(MediaFormat.KEY_PRIORITY, 0);
        fmt.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

        MediaCodec newCodec = null;
        Surface newSurface = null;
        EglBase newEglBase = null;

        try {
            newCodec = MediaCodec.createEncoderByType(cfg.mime);
            newCodec.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            if (newCodec != null) try { newCodec.release(); } catch (Throwable ignored) {}
            // On the first configure failure the size is aligned to 16 and configure is retried;
            // useAlignedSize is set before recursing, so a second failure takes the error path
            // instead of looping, e.g. 1000x500 is retried as 992x496.
            if (!useAlignedSize) {
                Log.w(TAG, name + " configure " + width + "x" + height + " failed (" + e.getMessage()
                        + "); retrying with 16-aligned size");
                useAlignedSize = true;
                Pair aligned = computeAlignedSize(width, height);
                return startEncoder(((Number) aligned.getFirst()).intValue(), ((Number) aligned.getSecond()).intValue());
            }
            Log.e(TAG, name + " encoder " + cfg.mime + " unavailable", e);
            failedMimeType = cfg.mime;
            listener.onEncoderError("encoder-unavailable:".concat(failedMimeType));
            return false;
        }

        // The input surface must be created after configure and before start; a failure here
        // releases the partial objects and blocks the mime just as a configure failure does.
        try {
            newSurface = newCodec.createInputSurface();
            newEglBase = EglBase.create(eglContext, EglBase.CONFIG_RECORDABLE);
            newEglBase.createSurface(newSurface);
            newEglBase.makeCurrent();
            newCodec.start();
        } catch (Exception e) {
            Log.e(TAG, name + " encoder start failed", e);
            // Partial objects are released newest first, each guarded so one failed release
            // doesn't skip the others.
            if (newEglBase != null) try { newEglBase.release(); } catch (Throwable ignored) {}
            if (newSurface != null) try { newSurface.release(); } catch (Throwable ignored) {}
            try { newCodec.release(); } catch (Throwable ignored) {}
            failedMimeType = cfg.mime;
            listener.onEncoderError("encoder-start-failed:".concat(failedMimeType));
            return false;
        }

        // Fields are published only after every step succeeded, so a failure leaves codec null and
        // the encoder size zero from releaseCodec.
        codec = newCodec;
        inputSurface = newSurface;
        eglBase = newEglBase;
        encoderWidth = width;
        encoderHeight = height;
        configWidth = width;
        configHeight = height;
        configData = null;
        running = true;

        // The output thread is given this codec and size directly and is a daemon, so it can't
        // keep the process alive.
        outputThread = new Thread(new TaskRunnable(this, codec, width, height),
                "Enc-" + name + "-out");
        outputThread.setDaemon(true);
        outputThread.start();
        return true;
    }

    public void releaseCodec() {
        // The output thread is joined for at most 500 ms before the codec is stopped; after a
        // timeout the teardown goes on regardless.
        running = false;
        Thread t = outputThread;
        outputThread = null;
        if (t != null) {
            try {
                t.join(500);
            } catch (Throwable ignored) {
            }
        }

        MediaCodec c = codec;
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
        codec = null;

        EglBase eb = eglBase;
        if (eb != null) {
            try { eb.releaseSurface(); } catch (Throwable ignored) {}
            try { eb.release(); } catch (Throwable ignored) {}
        }
        eglBase = null;

        Surface s = inputSurface;
        if (s != null) s.release();
        inputSurface = null;
        // Zeroing the size, along with the null codec, makes the next drawFrame start a fresh
        // encoder.
        encoderWidth = 0;
        encoderHeight = 0;
    }

    public void setBitrate(int bitrate) {
        EncoderConfig old = config;
        // The new bitrate goes into config, so a later startEncoder uses it, and is pushed to a
        // running codec on the handler thread; with no codec only the config changes, and
        // setParameters errors are ignored.
        config = new EncoderConfig(old.mime, bitrate, old.fps, old.keyframeIntervalSec, old.maxShortSide, old.lockSize);
        handler.post(() -> {
            MediaCodec c = codec;
            if (c == null) return;
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            try {
                c.setParameters(params);
            } catch (Throwable ignored) {
            }
        });
    }

    public void updateConfig(EncoderConfig newConfig) {
        EncoderConfig old = config;
        config = newConfig;
        // True when mime, maxShortSide and keyframe interval all match, and then only a bitrate
        // change is applied live. A difference in any of the three forces a restart on the next
        // frame, while an fps or lockSize change alone only updates config.
        boolean structuralChange = old.mime.equals(newConfig.mime)
                && old.maxShortSide == newConfig.maxShortSide
                && old.keyframeIntervalSec == newConfig.keyframeIntervalSec;
        if (!structuralChange) {
            reconfigure = true;
        } else if (old.bitrate != newConfig.bitrate) {
            setBitrate(newConfig.bitrate);
        }
    }

    /**
     * Scales so the short side is at most maxShortSide (0 or less means no limit), then rounds
     * each side down to a multiple of 2, or 16 after a configure failure; e.g. 2000x1000 with
     * maxShortSide 500 scales by 0.5 to 1000x500, which is 992x496 when aligned to 16.
     */
    public Pair computeAlignedSize(int rawW, int rawH) {
        // An empty or invalid size gives 0x0, which drawFrame treats as nothing to draw.
        if (rawW <= 0 || rawH <= 0) return new Pair(0, 0);

        double w = rawW, h = rawH;
        int maxShort = config.maxShortSide;
        double shortSide = Math.min(w, h);
        if (maxShort > 0 && shortSide > maxShort) {
            double s = maxShort / shortSide;
            w *= s;
            h *= s;
        }

        int align = useAlignedSize ? 16 : 2;
        int alignedW = (int) w / align * align;
        int alignedH = (int) h / align * align;
        // A side smaller than the step is raised to it, e.g. a 10-pixel side becomes 16 when
        // aligning to 16.
        if (alignedW < align) alignedW = align;
        if (alignedH < align) alignedH = align;
        return new Pair(alignedW, alignedH);
    }

    /** Asks the running codec for a key frame; call it on the handler thread. */
    public void requestKeyFrame() {
        MediaCodec c = codec;
        if (c == null) return;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        // Errors from setParameters are swallowed, so a request may have no effect.
        try {
            c.setParameters(params);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Stops taking frames, then releases the codec and ends the handler thread behind any frames
     * still queued.
     */
    public void close() {
        // closed is set before posting so onFrame stops queuing and drawFrame stops drawing right
        // away, while the release itself runs on the handler thread.
        closed = true;
        handler.post(() -> {
            releaseCodec();
            handlerThread.quitSafely();
        });
    }
}
