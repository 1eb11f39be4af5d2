package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): the video view. A plain
 * SurfaceView that draws nothing (no EGL here); as a sink it tells its RendererEvents of the
 * first frame and of size changes, and gives each frame listener one Bitmap of the next frame
 * (its luma, scaled), as EglRenderer does.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Map<EglRenderer.FrameListener, Float> frameListeners = new ConcurrentHashMap<>();
    private RendererCommon.RendererEvents rendererEvents;
    /** Between init and release; the events may be null (EglRenderer's init takes none). */
    private volatile boolean initialized;
    private int frameWidth;
    private int frameHeight;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        initialized = true;
    }

    public void release() {
        rendererEvents = null;
        initialized = false;
        frameListeners.clear();
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.put(listener, scale);
    }

    public void setEnableHardwareScaler(boolean enabled) {}

    public void setMirror(boolean mirror) {}

    public void setScalingType(RendererCommon.ScalingType scalingType) {}

    public void clearImage() {}

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (!initialized) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) events.onFirstFrameRendered();
        }
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            if (events != null) events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), 0);
        }
        for (Map.Entry<EglRenderer.FrameListener, Float> listener : frameListeners.entrySet()) {
            frameListeners.remove(listener.getKey());
            listener.getKey().onFrame(bitmap(frame, listener.getValue()));
        }
    }

    private static Bitmap bitmap(VideoFrame frame, float scale) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int width = Math.max(1, (int) (i420.getWidth() * scale));
        int height = Math.max(1, (int) (i420.getHeight() * scale));
        ByteBuffer luma = i420.getDataY();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = luma.get((int) (y / scale) * i420.getStrideY() + (int) (x / scale)) & 0xff;
                pixels[y * width + x] = 0xff000000 | value << 16 | value << 8 | value;
            }
        }
        i420.release();
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
