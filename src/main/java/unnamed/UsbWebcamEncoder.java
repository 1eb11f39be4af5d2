/*
 * start checks a WebcamControlMessage, reads the camera's characteristics, works out rotationIndex
 * and an auto-exposure frame-rate range, and configures the encoder. It then starts the drain
 * thread and only after that opens the camera, with stateCallback running on the handler thread.
 * Problems reach eventHandler as WebcamError events: not-supported for a bad request, camera-error
 * for missing characteristics or encoder failure, and permission-denied when opening is refused.
 * stop undoes start step by step and resets the per-stream fields, so start can run again with a
 * new request.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.protocol.WebcamControlMessage;

/**
 * Feeds camera2 frames into an H.264 MediaCodec through its input surface. Camera callbacks run on
 * the handler thread, and encoder output is drained on a separate thread (TaskRunnable kind 28),
 * which hands each framed sample (AnyDisplayConstants.usbWebcamFrameHeader) to callback. The
 * desktop's webcam over native-usb.
 */
public final class UsbWebcamEncoder {
    /**
     * Read once into a local in dispatch; while it is null, events are dropped silently.
     */
    public volatile Function1<? super WebcamEvent, ?> eventHandler;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public MediaCodec encoder;
    public Surface inputSurface;
    public Thread drainThread;
    /**
     * Both start and stop reset codecConfig and streamStarted, so a new stream begins without data
     * left from the previous one.
     */
    public byte[] codecConfig;
    public String deviceId;
    public int width;
    public int height;
    public int fps;
    public Range fpsRange;
    /**
     * Quarter turns from 0 to 3, derived in start from the sensor orientation and the display
     * rotation.
     */
    public int rotationIndex;
    public boolean streamStarted;
    public volatile boolean running;
    public final Context context;
    public final Function1<? super byte[], ?> callback;
    public final HandlerThread handlerThread;
    public final Handler handler;
    public final WebcamStateCallback stateCallback;

    public UsbWebcamEncoder(Context context, Function1<? super byte[], ?> callback) {
        this.context = context;
        this.callback = callback;
        // The handler thread starts in the constructor, so camera callbacks and posted failures
        // have a looper even before start runs.
        HandlerThread thread = new HandlerThread("AnyDisplay-UsbWebcam");
        thread.start();
        this.handlerThread = thread;
        this.handler = new Handler(this.handlerThread.getLooper());
        this.stateCallback = new WebcamStateCallback(this);
    }

    public final void dispatch(WebcamEvent event) {
        // Copying the volatile field to a local means a concurrent reset to null cannot land
        // between the check and the call.
        Function1<? super WebcamEvent, ?> handler = this.eventHandler;
        if (handler != null) {
            handler.invoke(event);
        }
    }

    public final void postFailure(String str) {
        // Failures are posted to the handler thread rather than dispatched directly, so they reach
        // eventHandler on the same thread as the camera callbacks.
        TaskRunnable runnable = new TaskRunnable(this, str, (byte) 27);
        this.handler.post(runnable);
    }

    public final void start(WebcamControlMessage webcamControlMessage) {
        String deviceId = webcamControlMessage.getDeviceId();
        // A missing device id or any non-positive width, height or rate is rejected before any
        // camera or codec work.
        if (deviceId == null || webcamControlMessage.getWidth() <= 0 || webcamControlMessage.getHeight() <= 0 || webcamControlMessage.getFps() <= 0) {
            dispatch(new WebcamError("not-supported"));
            return;
        }
        webcamControlMessage.getWidth();
        webcamControlMessage.getHeight();
        webcamControlMessage.getFps();
        Object systemService = this.context.getSystemService("camera");
        CameraManager cameraManager = (CameraManager) systemService;
        Object characteristicsResult;
        try {
            // Any throwable from the lookup, such as an unknown camera id, is captured as a Result
            // failure and reported as camera-error.
            characteristicsResult = cameraManager.getCameraCharacteristics(deviceId);
        } catch (Throwable th) {
            characteristicsResult = ResultKt.createFailure(th);
        }
        CameraCharacteristics cameraCharacteristics = (CameraCharacteristics) (characteristicsResult instanceof Result.Failure ? null : characteristicsResult);
        if (cameraCharacteristics == null) {
            dispatch(new WebcamError("camera-error"));
            return;
        }
        Integer orientationValue = (Integer) cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = orientationValue != null ? orientationValue.intValue() : 0;
        Integer lensFacing = (Integer) cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        // LENS_FACING value 0 is CameraCharacteristics.LENS_FACING_FRONT; an absent value counts
        // as not front-facing.
        boolean frontFacing = lensFacing != null && lensFacing.intValue() == 0;
        Object systemService2 = this.context.getSystemService("window");
        int rotation = ((WindowManager) systemService2).getDefaultDisplay().getRotation();
        int displayDegrees = 0;
        // Display rotations 1, 2 and 3 map to 90, 180 and 270 degrees, and any other value counts
        // as 0.
        if (rotation != 1) {
            if (rotation != 2) {
                if (rotation == 3) {
                    displayDegrees = 270;
                }
            } else {
                displayDegrees = 180;
            }
        } else {
            displayDegrees = 90;
        }
        // Front cameras add the display angle and others subtract it: with sensor 90 and display
        // 90, a back camera gives (90 + 270) % 360 = 0, index 0, and a front camera gives (90 +
        // 90) % 360 = 180, index 2.
        int totalDegrees = (sensorOrientation + (frontFacing ? displayDegrees : (360 - displayDegrees) % 360)) % 360;
        this.rotationIndex = totalDegrees / 90;
        int requestedFps = webcamControlMessage.getFps();
        Range<Integer>[] rangeArr = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range range = null;
        if (rangeArr != null) {
            ArrayList<Pair<Integer, Integer>> pairs = new ArrayList<>(rangeArr.length);
            for (Range<Integer> availableRange : rangeArr) {
                pairs.add(new Pair<>(availableRange.getLower(), availableRange.getUpper()));
            }
            // Prefer a fixed range at exactly the requested rate.
            Pair<Integer, Integer> match = null;
            for (Pair<Integer, Integer> pair : pairs) {
                // Comparing with the int requestedFps unboxes the Integer bounds, so values are
                // compared rather than references.
                if (pair.getFirst() == requestedFps && pair.getSecond() == requestedFps) {
                    match = pair;
                    break;
                }
            }
            if (match == null) {
                // Otherwise take the range ending at the requested rate with the highest lower bound.
                ArrayList<Pair<Integer, Integer>> arrayList = new ArrayList<>();
                for (Pair<Integer, Integer> pair : pairs) {
                    if (pair.getSecond() == requestedFps) {
                        arrayList.add(pair);
                    }
                }
                // Ties keep the earliest range; with [15,30] and [24,30] listed and 30 requested,
                // the result is [24,30].
                Iterator<Pair<Integer, Integer>> it = arrayList.iterator();
                if (it.hasNext()) {
                    Pair<Integer, Integer> next = it.next();
                    if (it.hasNext()) {
                        int bestLower = next.getFirst();
                        do {
                            Pair<Integer, Integer> candidate = it.next();
                            int candidateLower = candidate.getFirst();
                            if (bestLower < candidateLower) {
                                next = candidate;
                                bestLower = candidateLower;
                            }
                        } while (it.hasNext());
                    }
                    match = next;
                }
            }
            if (match != null) {
                range = new Range<>(match.getFirst(), match.getSecond());
            }
        }
        // fpsRange stays null when the camera lists no ranges or no listed range ends at the
        // requested rate.
        this.fpsRange = range;
        MediaCodec createEncoderByType = null;
        Surface createInputSurface = null;
        try {
            createEncoderByType = MediaCodec.createEncoderByType("video/avc");
            MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", webcamControlMessage.getWidth(), webcamControlMessage.getHeight());
            createVideoFormat.setInteger("color-format", 2130708361);
            int encodeHeight = webcamControlMessage.getHeight();
            int encodeFps = webcamControlMessage.getFps();
            // The bitrate steps with height: 2.5 Mbps below 720 lines, then 4, 8, 16 and 28 Mbps
            // from 720, 1080, 1440 and 2160 lines.
            int bitrate = encodeHeight >= 2160 ? 28000000 : encodeHeight >= 1440 ? 16000000 : encodeHeight >= 1080 ? 8000000 : encodeHeight >= 720 ? 4000000 : 2500000;
            // Above 30 fps the rate grows with the square root of fps/30, capped at 40 Mbps and
            // never below the base: 1080 lines at 60 fps gives about 11.3 Mbps, and 2160 lines at
            // 120 fps would give 56 Mbps but is capped at 40.
            if (encodeFps > 30) {
                bitrate = Math.max(bitrate, (int) Math.min(bitrate * Math.sqrt(((double) encodeFps) / 30.0d), 4.0E7d));
            }
            createVideoFormat.setInteger("bitrate", bitrate);
            createVideoFormat.setInteger("bitrate-mode", 2);
            createVideoFormat.setInteger("frame-rate", webcamControlMessage.getFps());
            createVideoFormat.setInteger("i-frame-interval", 1);
            createEncoderByType.configure(createVideoFormat, null, null, 1);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            createInputSurface = createEncoderByType.createInputSurface();
            createEncoderByType.start();
        } catch (Exception e2) {
            Log.e("UsbWebcamEncoder", "encoder setup failed", e2);
            // Partial setup is released here before any field is assigned, so a failed start
            // leaves the previous field values untouched.
            if (createInputSurface != null) {
                createInputSurface.release();
            }
            if (createEncoderByType != null) {
                createEncoderByType.release();
            }
            dispatch(new WebcamError("camera-error"));
            return;
        }
        this.encoder = createEncoderByType;
        this.inputSurface = createInputSurface;
        this.deviceId = deviceId;
        this.width = webcamControlMessage.getWidth();
        this.height = webcamControlMessage.getHeight();
        this.fps = webcamControlMessage.getFps();
        this.codecConfig = null;
        this.streamStarted = false;
        this.running = true;
        // The drain thread starts before the camera is opened and receives the encoder directly
        // rather than through the field.
        Thread thread = new Thread(new TaskRunnable(this, createEncoderByType, (byte) 28), "AnyDisplay-UsbWebcam-Drain");
        this.drainThread = thread;
        thread.start();
        try {
            // openCamera reports its outcome later through stateCallback on the handler thread;
            // only exceptions thrown synchronously are handled here.
            cameraManager.openCamera(deviceId, this.stateCallback, this.handler);
        } catch (CameraAccessException e3) {
            Log.e("UsbWebcamEncoder", "openCamera failed", e3);
            postFailure("camera-error");
        } catch (SecurityException e4) {
            Log.e("UsbWebcamEncoder", "openCamera denied", e4);
            postFailure("permission-denied");
        }
    }

    public final void stop() {
        this.running = false;
        // Each resource is released in its own try block, so one failure does not stop the rest,
        // and each field is null-checked, so calling stop twice or before start only resets the
        // fields.
        try {
            CameraCaptureSession session = this.captureSession;
            if (session != null) {
                session.stopRepeating();
            }
        } catch (Throwable unused) {
        }
        try {
            CameraCaptureSession session2 = this.captureSession;
            if (session2 != null) {
                session2.close();
            }
        } catch (Throwable unused2) {
        }
        this.captureSession = null;
        try {
            CameraDevice device = this.cameraDevice;
            if (device != null) {
                device.close();
            }
        } catch (Throwable unused3) {
        }
        this.cameraDevice = null;
        Thread thread = this.drainThread;
        if (thread != null) {
            try {
                // The wait for the drain thread is capped at 500 ms; the encoder is then stopped
                // and released whether or not the thread has ended.
                thread.join(500);
            } catch (Throwable unused4) {
            }
        }
        this.drainThread = null;
        try {
            MediaCodec mediaCodec = this.encoder;
            if (mediaCodec != null) {
                mediaCodec.stop();
            }
        } catch (Throwable unused5) {
        }
        try {
            MediaCodec mediaCodec2 = this.encoder;
            if (mediaCodec2 != null) {
                mediaCodec2.release();
            }
        } catch (Throwable unused6) {
        }
        this.encoder = null;
        try {
            // The input surface is released after the encoder that was created with it.
            Surface surface = this.inputSurface;
            if (surface != null) {
                surface.release();
            }
        } catch (Throwable unused7) {
        }
        this.inputSurface = null;
        this.codecConfig = null;
        this.deviceId = null;
        this.streamStarted = false;
    }
}
