/*
 * Runs a camera capture for the session's webcam. start checks the request, takes the session's
 * single webcam source under its lock, then builds and starts a capturer feeding that source,
 * while stop tears it all down. busy marks that the source is held; each path that gives it up
 * clears busy and posts a session task of kind 14. A successful start instead posts kind 13 and
 * handles its answer back on the executor. Events reach the sink if one is set, and changeFormat
 * retunes a running capture in place.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.protocol.WebcamControlMessage;

import org.webrtc.Camera2Capturer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Runs one Camera2Capturer feeding the session's webcam source: the desktop's webcam over WebRTC.
 * Calls run on executor. stop resets every capture field to null or zero.
 */
public final class WebcamStreamer {
    public final Context context;
    public final WebRtcSession session;
    public final ExecutorService executor;
    /**
     * volatile so a change made on one thread is seen by others without locking.
     */
    public volatile boolean running;
    public Camera2Capturer capturer;
    public SurfaceTextureHelper textureHelper;
    public String deviceId;
    public int width;
    public int height;
    public int fps;
    /**
     * May be null, in which case events are dropped.
     */
    public volatile Function1<? super WebcamEvent, ?> sink;
    public boolean busy;

    public WebcamStreamer(Context context, WebRtcSession webRtcSession) {
        this.context = context;
        this.session = webRtcSession;
        // One worker thread, so tasks handed to the executor run one at a time in submission
        // order.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 5));
        this.executor = newSingleThreadExecutor;
    }

    public final void start(WebcamControlMessage webcamControlMessage) {
        webcamControlMessage.getDeviceId();
        webcamControlMessage.getWidth();
        webcamControlMessage.getHeight();
        webcamControlMessage.getFps();
        if (this.running) {
            // The source is released first; the new capture starts once the release task has run.
            boolean held = this.busy;
            this.busy = false;
            // false suppresses the WebcamStopped event, since the webcam is only being restarted.
            stop("stopped-by-client", false);
            // If no source was held, nothing needs releasing and the new capture starts right away
            // below.
            if (held) {
                this.session.post(new SessionActionTask(this.session, (Function0<Unit>) () -> {
                    // The rerun finds running false after stop, so it goes straight to acquiring
                    // the source.
                    this.executor.execute(() -> start(webcamControlMessage));
                    return Unit.INSTANCE;
                }, (byte) 14));
                return;
            }
        }
        String deviceId = webcamControlMessage.getDeviceId();
        // A missing device id or any size or frame rate of zero or less, for example fps 0, is
        // answered with not-supported.
        if (deviceId != null && webcamControlMessage.getWidth() > 0 && webcamControlMessage.getHeight() > 0 && webcamControlMessage.getFps() > 0) {
            WebRtcSession webRtcSession = this.session;
            VideoSource pipeline;
            // Creates the webcam source and track unless the session is released or already has them.
            synchronized (webRtcSession.lock) {
                if (!webRtcSession.released && webRtcSession.webcamSource == null) {
                    VideoSource source = webRtcSession.peerFactory.createVideoSource(false);
                    VideoTrack track = webRtcSession.peerFactory.createVideoTrack("anydisplay-webcam-track", source);
                    webRtcSession.webcamSource = source;
                    webRtcSession.webcamTrack = track;
                    Objects.requireNonNull(track);
                    pipeline = Objects.requireNonNull(source);
                } else {
                    pipeline = null;
                }
            }
            // null means the session is released or its webcam source is already taken.
            if (pipeline == null) {
                Log.e("WebcamStreamer", "acquireWebcamPipeline returned null (busy or released)");
                sendEvent(new WebcamError("camera-error"));
            } else {
                // busy records that the session source was taken. It makes sure the release task
                // with kind 14 is posted once, either on failure here, on restart, or in stop.
                this.busy = true;
                SurfaceTextureHelper helper = SurfaceTextureHelper.create("AnyDisplay-WebcamCapture", this.session.eglBase.getEglBaseContext());
                WebcamCameraEvents webcamCameraEvents = new WebcamCameraEvents(this);
                Camera2Capturer camera2Capturer = new Camera2Capturer(this.context, deviceId, webcamCameraEvents);
                try {
                    // initialize must come before startCapture; the source's capturer observer is
                    // where frames are delivered.
                    camera2Capturer.initialize(helper, this.context, pipeline.getCapturerObserver());
                    camera2Capturer.startCapture(webcamControlMessage.getWidth(), webcamControlMessage.getHeight(), webcamControlMessage.getFps());
                } catch (Exception e) {
                    Log.e("WebcamStreamer", "startCapture failed", e);
                    try {
                        camera2Capturer.dispose();
                    } catch (Throwable th) {
                        // failures are ignored
                    }
                    try {
                        helper.dispose();
                    } catch (Throwable th2) {
                        // failures are ignored
                    }
                    // busy is cleared before posting the release, so a later stop will not post it
                    // a second time.
                    this.busy = false;
                    this.session.post(new SessionActionTask(this.session, (Function0<Unit>) () -> Unit.INSTANCE, (byte) 14));
                    sendEvent(new WebcamError("camera-error"));
                    return;
                }
                // Capture state is recorded only after startCapture succeeds; on failure the
                // fields are left untouched.
                this.capturer = camera2Capturer;
                this.textureHelper = helper;
                this.deviceId = deviceId;
                this.width = webcamControlMessage.getWidth();
                this.height = webcamControlMessage.getHeight();
                this.fps = webcamControlMessage.getFps();
                this.running = true;
                // The session tells whether the webcam track could be attached; DispatchRunnable2
                // kind 2 reports the webcam active, or stops it with camera-error.
                Function1<Boolean, Unit> attached = ok -> {
                    this.executor.execute(new DispatchRunnable2(this, ok, (byte) 2));
                    return Unit.INSTANCE;
                };
                this.session.post(new SessionActionTask(this.session, attached, (byte) 13));
            }
        } else {
            sendEvent(new WebcamError("not-supported"));
        }
    }

    public final void stop(String str, boolean z) {
        // Cleared first, so the webcam counts as stopped even if the teardown steps below fail.
        this.running = false;
        try {
            Camera2Capturer camera2Capturer = this.capturer;
            if (camera2Capturer != null) {
                camera2Capturer.stopCapture();
            }
        } catch (Throwable th) {
            // A failed stopCapture is only logged; dispose is still tried.
            Log.w("WebcamStreamer", "stopCapture failed", th);
        }
        try {
            Camera2Capturer camera2Capturer2 = this.capturer;
            if (camera2Capturer2 != null) {
                camera2Capturer2.dispose();
            }
        } catch (Throwable th2) {
            // failures are ignored
        }
        // Cleared even if dispose threw, so the next start builds a new capturer.
        this.capturer = null;
        if (this.busy) {
            this.busy = false;
            // Releases the session source once; busy false means nothing was held or it was
            // already released.
            this.session.post(new SessionActionTask(this.session, (Function0<Unit>) () -> Unit.INSTANCE, (byte) 14));
        }
        try {
            SurfaceTextureHelper surfaceTextureHelper = this.textureHelper;
            if (surfaceTextureHelper != null) {
                // The helper is disposed after the capturer that was initialized with it.
                surfaceTextureHelper.dispose();
            }
        } catch (Throwable th3) {
            // failures are ignored
        }
        this.textureHelper = null;
        this.deviceId = null;
        this.width = 0;
        this.height = 0;
        this.fps = 0;
        if (z) {
            // z true reports WebcamStopped with str as the reason; the restart in start passes
            // false.
            sendEvent(new WebcamStopped(str));
        }
    }

    public final void sendEvent(WebcamEvent webcamEvent) {
        // Read once into a local, so the volatile sink cannot change between the null check and
        // the call.
        Function1<? super WebcamEvent, ?> displayEventHandler = this.sink;
        if (displayEventHandler != null) {
            displayEventHandler.invoke(webcamEvent);
        }
    }

    public final void changeFormat(WebcamControlMessage webcamControlMessage) {
        // Invalid values are ignored without any event, unlike in start.
        if (webcamControlMessage.getWidth() > 0 && webcamControlMessage.getHeight() > 0 && webcamControlMessage.getFps() > 0) {
            // An unchanged format is a no-op; for example 1280x720 at 30 fps sent twice changes
            // nothing the second time.
            if (webcamControlMessage.getWidth() != this.width || webcamControlMessage.getHeight() != this.height || webcamControlMessage.getFps() != this.fps) {
                try {
                    Camera2Capturer camera2Capturer = this.capturer;
                    if (camera2Capturer != null) {
                        camera2Capturer.changeCaptureFormat(webcamControlMessage.getWidth(), webcamControlMessage.getHeight(), webcamControlMessage.getFps());
                    }
                    // These run only if changeCaptureFormat did not throw, so a failure keeps the
                    // old values; with no capturer they are still updated.
                    this.width = webcamControlMessage.getWidth();
                    this.height = webcamControlMessage.getHeight();
                    this.fps = webcamControlMessage.getFps();
                } catch (Throwable th) {
                    Log.w("WebcamStreamer", "changeCaptureFormat failed", th);
                }
            }
        }
    }
}
