/*
 * Frames come from one daemon timer that startCapture schedules and stopCapture cancels, and
 * start, stop and format changes are synchronized on the capturer.
 */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): a camera capturer. It opens no
 * camera: for a name that Android's CameraManager knows, a timer makes plain I420 frames of the
 * asked size at the asked rate (the luma counts the frames) and hands them to the observer.
 */
public class Camera2Capturer implements CameraVideoCapturer {
    private final Context context;
    private final CameraEventsHandler eventsHandler;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "webrtc-stand-in-camera");
        thread.setDaemon(true);
        return thread;
    });
    private volatile String cameraName;
    private CapturerObserver observer;
    private ScheduledFuture<?> capture;
    private long frames;

    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        this.context = context;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        // Only the observer is kept, and the surface texture helper and application context are
        // ignored, whereas the library's capturer draws camera frames through that helper.
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capture != null) {
            return;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        if (!Arrays.asList(new Camera2Enumerator(context).getDeviceNames()).contains(cameraName)) {
            if (eventsHandler != null) {
                eventsHandler.onCameraError("Camera name " + cameraName + " does not match any known camera device.");
            }
            observer.onCapturerStarted(false);
            return;
        }
        observer.onCapturerStarted(true);
        capture = timer.scheduleAtFixedRate(() -> {
            long number = frames++;
            if (number == 0 && eventsHandler != null) {
                eventsHandler.onFirstFrameAvailable();
            }
            VideoFrame frame = new VideoFrame(new VideoFrame.PlainI420Buffer(width, height, (byte) number), 0, System.nanoTime());
            observer.onFrameCaptured(frame);
            frame.release();
        }, 0, 1000 / Math.max(1, framerate), TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stopCapture() {
        if (capture == null) {
            return;
        }
        capture.cancel(false);
        capture = null;
        observer.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        stopCapture();
        startCapture(width, height, framerate);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        this.cameraName = cameraName;
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(new Camera2Enumerator(context).isFrontFacing(cameraName));
        }
    }

    @Override
    public void dispose() {
        stopCapture();
        timer.shutdown();
    }
}
