/*
 * The constructor rebuilds the camera's recording settings from a JSON string in shared
 * preferences, attaches the recording sink and the motion sampler to the router's sinks, and
 * starts a poll loop on the main thread. Each poll compares the wanted state (manual switch or
 * open schedule window) with sink.recording and calls updateRecordingState only when they differ,
 * which hands the settings to the sink and redraws the label. Motion grids are compared one at a
 * time on a single-thread executor. releaseResources ends the object's use: it sets released,
 * which stops both the poll chain and sampling.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.CameraViewState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The camera view's controller (DisplayActivity.cameraRecorder): records the camera's frames on
 * demand or on a weekly schedule (optionally only on motion), saves snapshots, runs talkback and
 * motion alerts. Settings are kept per camera in the prefs "camera_view_settings".
 */
public final class CameraViewRecorder {

    /**
     * Suffix joined to the first 128 characters of machineId to form the settings key, so each
     * camera keeps its own entry.
     */
    private static final String KEY_RECORDING = "::recording";
    /**
     * Delay before the first poll only; poll then reschedules itself every 1000 ms.
     */
    private static final long POLL_MS = 250;
    /** Time between two frames looked at for motion. */
    private static final long MOTION_SAMPLE_MS = 500;

    public boolean manualRecording;
    public long recordingStartMs;
    public byte[] lastFrame;
    public int lastFrameLength;
    public boolean paused;
    /** Set when manual recording is switched off inside a schedule window: the window is skipped. */
    public boolean scheduledStarted;
    public int frameCounter;
    public boolean frameFlag;
    public boolean attached;
    public volatile Pair<Integer, Integer> cachedSize;
    public volatile long lastUpdateMs;
    public long lastFrameMs;
    public NativeVideoSession videoSession;
    public SurfaceTextureHelper textureHelper;
    public Surface surface;
    public String codecName;
    public Pair lastSize;
    public CameraViewState viewState;
    /** Talkback was asked for (requestRecording(true)) and not released since. */
    public boolean recordingRequested;
    public boolean requestPending;
    public long lastRequestMs;
    public boolean talkbackEnabled;
    public long lastLevelUpdate;
    public volatile boolean released;
    /** Motion detection: a sampled frame waits on the executor; the last sample; motion frames in a row. */
    public volatile boolean pendingFrame;
    public byte[] previousFrame;
    public int motionFrameCount;

    public final DisplayActivity activity;
    public final SurfaceViewRenderer renderer;
    public final WebRtcSession session;
    public final String machineId;
    public final String cameraName;
    public final DisplayBridge bridge;

    public final Handler mainHandler;

    public final ExecutorService executor;
    public final RecordConfig config;
    public final ConnectionPolicy policy;
    public volatile TransportType2 transport;
    public final TransportRouter router;
    public RecordingSettings state;
    public final RecordingSink sink;
    public final Runnable pollTask;
    public final EventSource eventSource;
    public final RecordingListener listener;
    public final VideoSink motionSink;

    public CameraViewRecorder(DisplayActivity activity, SurfaceViewRenderer renderer,
                              WebRtcSession session, String machineId,
                              String cameraName, DisplayBridge bridge) {
        this.activity = activity;
        this.renderer = renderer;
        this.session = session;
        this.machineId = machineId;
        this.cameraName = cameraName;
        this.bridge = bridge;
        mainHandler = new Handler(Looper.getMainLooper());
        // A single worker thread, so motion comparisons run one after another in the order the
        // grids were queued.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 2));
        config = new RecordConfig(activity, machineId);
        policy = new ConnectionPolicy();
        // Frames are routed as WebRTC until applyTransport picks another transport.
        transport = TransportType2.WEBRTC;
        // The router reports each frame's size; applyTransport falls back on the last one.
        router = new TransportRouter(renderer, (width, height) -> {
            cachedSize = new Pair<>(width, height);
            lastUpdateMs = SystemClock.elapsedRealtime();
            // The lambda implements a Kotlin function type, so it has to return Unit.
            return kotlin.Unit.INSTANCE;
        });

        String saved = activity.getApplicationContext().getSharedPreferences("camera_view_settings", 0)
                .getString(StringsKt.take(machineId, 128).concat(KEY_RECORDING), null);
        Object parsed;
        try {
            // An empty string is not valid JSON, so a missing entry also ends in the failure
            // branch and gives the defaults.
            parsed = new JSONObject(saved == null ? "" : saved);
        } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
        }
        // A failure means parsing failed, and it is mapped to null here.
        JSONObject settings = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
        RecordingSettings loaded;
        if (settings == null) {
            // No saved or parsable settings: every field takes the no-argument defaults of
            // RecordingSettings.
            loaded = new RecordingSettings();
        } else {
            int capGb = settings.optInt("capGb", 10);
            String quality = settings.optString("quality");
            // Any mode other than "schedule", including a missing one, becomes "continuous".
            String recordMode = "schedule".equals(settings.optString("mode")) ? "schedule" : "continuous";
            JSONObject scheduleJson = settings.optJSONObject("schedule");
            Set days;
            JSONArray dayArray;
            // Days: non-numbers are dropped, numbers are cut to int, only 0 to 6 are kept and
            // duplicates collapse in the set, so [1, 2.7, "x", 9, 1] gives {1, 2}. An empty array
            // gives an empty set, which isScheduledNow treats as never scheduled; a missing array
            // or schedule gives {1..5}, which is Monday to Friday because isScheduledNow passes
            // DAY_OF_WEEK - 1, making 0 Sunday.
            if (scheduleJson != null && (dayArray = scheduleJson.optJSONArray("days")) != null) {
                ArrayList numbers = new ArrayList<>();
                for (int index = 0; index < dayArray.length(); index++) {
                    Object value = dayArray.opt(index);
                    Number number = value instanceof Number ? (Number) value : null;
                    if (number != null) {
                        numbers.add(number);
                    }
                }
                ArrayList ints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(numbers, 10));
                int count = numbers.size();
                for (int i = 0; i < count; i++) {
                    ints.add(Integer.valueOf(((Number) numbers.get(i)).intValue()));
                }
                ArrayList valid = new ArrayList<>();
                int intCount = ints.size();
                for (int i = 0; i < intCount; i++) {
                    Object day = ints.get(i);
                    int dayIndex = ((Number) day).intValue();
                    if (dayIndex >= 0 && dayIndex < 7) {
                        valid.add(day);
                    }
                }
                days = CollectionsKt.toSet(valid);
            } else {
                days = SetsKt.setOf(new Integer[]{1, 2, 3, 4, 5});
            }
            String start = "09:00";
            if (scheduleJson != null) {
                String raw = scheduleJson.optString("start");
                // Only text that parseTimeOfDay accepts replaces the default, and it is cut to
                // its first 5 characters.
                if (raw != null && MediaFiles.parseTimeOfDay(raw) != null) {
                    String trimmed = StringsKt.take(raw, 5);
                    if (trimmed != null) {
                        start = trimmed;
                    }
                }
            }
            String end = "18:00";
            if (scheduleJson != null) {
                String raw = scheduleJson.optString("end");
                if (raw != null && MediaFiles.parseTimeOfDay(raw) != null) {
                    String trimmed = StringsKt.take(raw, 5);
                    if (trimmed != null) {
                        end = trimmed;
                    }
                }
            }
            Schedule schedule = new Schedule(days, start, end);
            // A capGb value not listed in MediaFiles.capOptions falls back to 10.
            int cap = MediaFiles.capOptions.contains(Integer.valueOf(capGb)) ? capGb : 10;
            // A quality not in MediaFiles.qualities falls back to "normal". The sensitivity
            // below is handled the same way.
            String qualityName = !MediaFiles.qualities.contains(quality) ? "normal" : quality;
            // motionOnly and motionNotify default to false when the key is absent.
            boolean motionOnly = settings.optBoolean("motionOnly", false);
            String sensitivity = settings.optString("motionSensitivity");
            String sensitivityName = sensitivity == null || !MediaFiles.motionThresholds.containsKey(sensitivity)
                    ? "normal" : sensitivity;
            boolean motionNotify = settings.optBoolean("motionNotify", false);
            loaded = new RecordingSettings(recordMode, schedule, cap, qualityName, motionOnly, sensitivityName, motionNotify);
        }
        state = loaded;

        EglBase.Context ctx = session.eglBase.getEglBaseContext();
        // Finished recordings go into the camera's store, which keeps it within its size limit.
        listener = config::addFile;
        sink = new RecordingSink(ctx, config, listener);
        // The Runnable is stored once so releaseResources can cancel it with removeCallbacks; a
        // fresh method reference would not match the posted one.
        pollTask = this::poll;
        eventSource = new EventSource(activity, "CameraView", new CameraViewEventHandler(this, (byte) 2));
        motionSink = this::sampleMotion;

        router.sinks.add(sink);
        router.sinks.add(motionSink);
        // The camera's sound is not recorded: this WebRTC build has no audio track sinks. The
        // microphone samples of talkback come in through the session's frameSink.
        session.frameSink = new CameraViewEventHandler(this, (byte) 3);
        mainHandler.postDelayed(pollTask, POLL_MS);
    }

    /**
     * Runs each second while the view is open: a schedule window that opens or closes starts or
     * stops recording, and the recording label's time moves on.
     */
    private void poll() {
        // After releaseResources the chain ends here, as no further poll is posted.
        if (released) return;
        // isScheduledNow may also clear scheduledStarted here as a side effect.
        if ((manualRecording || isScheduledNow()) != sink.recording) {
            updateRecordingState();
        } else {
            updateRecordingLabel();
        }
        mainHandler.postDelayed(pollTask, 1000);
    }

    /**
     * Every half second while motion matters (motion-only recording, or motion alerts), a 64 by 36
     * grid of the frame's brightness goes to the executor, where TaskRunnable kind 3 compares it
     * with the previous one.
     */
    private void sampleMotion(VideoFrame frame) {
        RecordingSettings settings = state;
        // Skips while released, while the previous grid is still queued or being compared, or when
        // neither motion-only recording is running nor alerts are on.
        if (released || pendingFrame || !((settings.motionOnly && sink.recording) || settings.motionNotify)) return;
        long now = SystemClock.elapsedRealtime();
        // At most one sample per 500 ms; lastFrameMs only advances for frames that pass this
        // check.
        if (now - lastFrameMs < MOTION_SAMPLE_MS) return;
        lastFrameMs = now;
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        if (i420 == null) return;
        try {
            int width = i420.getWidth();
            int height = i420.getHeight();
            int stride = i420.getStrideY();
            ByteBuffer luma = i420.getDataY();
            byte[] grid = new byte[64 * 36];
            for (int row = 0; row < 36; row++) {
                for (int col = 0; col < 64; col++) {
                    // Nearest-pixel sampling of the Y plane: grid row r reads source line
                    // r*height/36 and column c reads x = c*width/64, with stride as the line
                    // length in bytes. For 1280x720 with stride 1280, row 1, column 1 reads index
                    // 20*1280 + 20 = 25620.
                    grid[row * 64 + col] = luma.get((row * height / 36) * stride + col * width / 64);
                }
            }
            // Set before the task is queued so frames arriving meanwhile are skipped.
            pendingFrame = true;
            executor.execute(new TaskRunnable(this, grid, (byte) 3));
        } finally {
            // The buffer from toI420 is released in every case, including when sampling throws.
            i420.release();
        }
    }

    public final void updateRecordingState() {
        boolean recording = manualRecording || isScheduledNow();
        boolean wasRecording = sink.recording;
        // The start time moves only on an off-to-on change, so repeated calls while recording keep
        // the label's running count.
        if (recording && !wasRecording) {
            recordingStartMs = SystemClock.elapsedRealtime();
        }
        // The cap reaches config before the sink is updated, so the store's size limit matches the
        // current settings.
        config.capGb = state.capGb;
        sink.updateState(recording, state);
        if (!recording) {
            lastFrame = null;
            lastFrameLength = 0;
        }
        updateRecordingLabel();
    }

    public final void updateRecordingLabel() {
        CameraViewLink view = bridge.activity.cameraLink;
        if (view == null) return;
        if (!sink.recording) {
            view.showRecording = false;
            view.recordingText = null;
            view.refresh();
            return;
        }
        String label;
        if (state.motionOnly) {
            int labelRes;
            // In motion-only mode the label shows whether the sink's frame scheduler currently
            // holds a segment, read under sink.lock.
            synchronized (sink.lock) {
                labelRes = sink.frameScheduler.segment != null ? R.string.cv_motion_recording : R.string.cv_motion_waiting;
            }
            label = activity.getString(labelRes);
        } else {
            // Elapsed seconds as mm:ss with minutes not wrapped: 125 s gives "02:05", 3725 s gives
            // "62:05".
            long secs = (SystemClock.elapsedRealtime() - recordingStartMs) / 1000L;
            label = activity.getString(R.string.cv_recording_label, String.format("%02d:%02d", secs / 60L, secs % 60L));
        }
        String text = "\u25cf ".concat(label);
        view.showRecording = true;
        view.recordingText = text;
        view.refresh();
    }

    /**
     * True only in schedule mode, inside the window of a listed day, and when that window has not
     * been skipped through scheduledStarted.
     */
    public final boolean isScheduledNow() {
        if ("schedule".equals(state.mode)) {
            Schedule schedule = state.schedule;
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            boolean interval;
            if (!schedule.days.isEmpty()) {
                calendar.setTimeInMillis(now);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int today = dayOfWeek - 1;
                int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                Integer start = MediaFiles.parseTimeOfDay(schedule.start);
                // The end is parsed only if the start parsed; either failing means not scheduled.
                Integer end = start == null ? null : MediaFiles.parseTimeOfDay(schedule.end);
                if (start == null || end == null) {
                    interval = false;
                } else {
                    int startMin = start;
                    int endMin = end;
                    // Equal start and end means the whole listed day.
                    if (startMin == endMin) {
                        interval = MediaFiles.isScheduledDay(schedule, today);
                    } else if (startMin < endMin) {
                        interval = MediaFiles.isScheduledDay(schedule, today) && minutes >= startMin && minutes < endMin;
                    } else if (MediaFiles.isScheduledDay(schedule, today) && minutes >= startMin) {
                        interval = true;
                    } else {
                        // Window runs past midnight: check the tail that started on the previous day.
                        interval = MediaFiles.isScheduledDay(schedule, dayOfWeek - 2) && minutes < endMin;
                    }
                }
            } else {
                interval = false;
            }
            // Leaving the window clears the skip flag, so the next window records again; inside a
            // skipped window this method returns false.
            if (!interval) scheduledStarted = false;
            if (interval && !scheduledStarted) return true;
        }
        return false;
    }

    /**
     * Turns talkback (this phone's microphone to the camera) on or off. requestPending is set
     * before the toggle is posted, and the callback receives the same active value.
     */
    public final void requestRecording(boolean active) {
        // A release is only sent while a request is held.
        if (!active && !recordingRequested) return;
        // recordingRequested flips before the toggle is posted, so a second release before the
        // task runs returns at the guard above.
        recordingRequested = active;
        requestPending = true;
        PostingCallback callback = new PostingCallback(this, active);
        // The toggle runs through session.post, not inside this call.
        session.post(new TalkbackToggleTask2(session, active, callback));
    }

    public final void releaseResources() {
        // released goes first so poll and sampleMotion stop at their checks.
        released = true;
        mainHandler.removeCallbacks(pollTask);
        sink.release();
        // shutdown lets an already queued comparison run but accepts no new tasks.
        executor.shutdown();
        eventSource.stop();
        NativeVideoSession vs = videoSession;
        // Without a video session the method returns here, before the texture helper, surface and
        // transport are touched.
        if (vs == null) return;
        videoSession = null;
        codecName = null;
        vs.release();

        SurfaceTextureHelper helper = textureHelper;
        if (helper != null) {
            // Separate try blocks so a failing stopListening does not prevent dispose.
            try { helper.stopListening(); } catch (Throwable ignored) {}
            try { helper.dispose(); } catch (Throwable ignored) {}
        }
        textureHelper = null;
        Surface currentSurface = surface;
        if (currentSurface != null) currentSurface.release();
        surface = null;

        // Read before mode is overwritten; only a UDP session switches the transport back to
        // WebRTC.
        boolean wasUdp = policy.mode == ConnectionMode.UDP;
        policy.active = false;
        policy.mode = ConnectionMode.DISABLED;
        if (wasUdp) applyTransport(TransportType.WEBRTC);
    }

    public final void applyTransport(TransportType name) {
        Integer zero = 0;
        // Every TransportType other than UDP maps to WEBRTC.
        transport = name == TransportType.UDP ? TransportType2.UDP : TransportType2.WEBRTC;
        router.transport = transport;
        // The router switches first; the type's label is then posted on the "camera-transport"
        // channel.
        bridge.postToChannel("camera-transport", CameraViewProtocol.INSTANCE.transportPayload(name.label));
        // Size fallback order: last router-reported size, then viewState's width and height, then
        // 0 by 0.
        Pair size = cachedSize;
        if (size == null) {
            CameraViewState vs = viewState;
            size = vs != null ? new Pair(vs.getWidth(), vs.getHeight()) : null;
            if (size == null) {
                size = new Pair(zero, zero);
            }
        }
        Object width = size.getFirst();
        Object height = size.getSecond();
        Objects.toString(width);
        Objects.toString(height);
    }
}
