package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.CameraViewState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;

// Records camera frames from the shared session, either on demand or on a weekly schedule.
public final class CameraViewRecorder {

    /**
     * Appended to a key built from machineId, so each machine keeps its own recording settings.
     */
    private static final String KEY_RECORDING = "::recording";
    /**
     * Delay before the first run of pollTask, posted at the end of the constructor.
     */
    private static final long POLL_MS = 250;

    public boolean manualRecording;
    public long recordingStartMs;
    public byte[] lastFrame;
    public int lastFrameLength;
    public boolean paused;
    public boolean scheduledStarted;
    public int frameCounter;
    public boolean frameFlag;
    public boolean attached;
    public volatile Pair cachedSize;
    public volatile long lastUpdateMs;
    public long lastFrameMs;
    public VideoSession videoSession;
    public SurfaceTextureHelper textureHelper;
    public Surface surface;
    public String codecName;
    public Pair lastSize;
    public CameraViewState viewState;
    public boolean recordingRequested;
    public boolean requestPending;
    public long lastRequestMs;

    public final DisplayActivity activity;
    public final SurfaceViewRenderer renderer;
    public final WebRtcSession session;
    public final String machineId;
    public final String mode;
    public final MessageSender sender;

    public final Handler mainHandler;

    public final ExecutorService executor;
    public final RecordConfig config;
    public final ConnectionPolicy policy;
    public volatile TransportType2 transport;
    public final TransportRouter router;
    public RecordState state;
    public final RecordingSink sink;
    public final DispatchRunnable pollTask;
    public final EventSource eventSource;
    public final RecordingListener listener;

    public CameraViewRecorder(DisplayActivity activity, SurfaceViewRenderer renderer,
                              WebRtcSession session, String machineId,
                              String mode, MessageSender sender) {
        this.activity = activity;
        this.renderer = renderer;
        this.session = session;
        this.machineId = machineId;
        this.mode = mode;
        this.sender = sender;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor(new WorkerThreadFactory((byte) 2));
        config = new RecordConfig(activity, mode);
        policy = new ConnectionPolicy(new PolicyFactory((byte) 1));
        transport = TransportType2.WEBRTC;
        router = new TransportRouter(renderer, new RouterCallback(this, (byte) 0));

        // A missing entry and malformed JSON both end in the catch below, so either way the
        // defaults of RecordState() are used.
        String saved = activity.getApplicationContext().getSharedPreferences("camera_view_settings", 0)
                .getString(StringHelpers.take(128, machineId).concat(KEY_RECORDING), null);
        Object parsed;
        try {
            parsed = new JSONObject(saved == null ? "" : saved);
        } catch (Throwable e) {
            parsed = new ResultFailure(e);
        }
        // A ResultFailure means parsing failed, and it is mapped to null here.
        JSONObject settings = (JSONObject) (parsed instanceof ResultFailure ? null : parsed);
        RecordState loaded;
        if (settings == null) {
            loaded = new RecordState();
        } else {
            // Checked against capOptions further down; anything not listed falls back to 10.
            int capGb = settings.optInt("capGb", 10);
            String quality = settings.optString("quality");
            // Any stored mode other than "schedule" is read as "continuous".
            String recordMode = "schedule".equals(settings.optString("mode")) ? "schedule" : "continuous";
            JSONObject scheduleJson = settings.optJSONObject("schedule");
            Set days;
            JSONArray dayArray;
            // Non-numeric entries are dropped, numbers are truncated by intValue (2.7 becomes 2),
            // and duplicates collapse in the set. An array with no valid day gives an empty set,
            // which isScheduledNow treats as never scheduled.
            if (scheduleJson != null && (dayArray = scheduleJson.optJSONArray("days")) != null) {
                IntSpan indices = CollectionUtils.rangeUntil(0, dayArray.length());
                ArrayList numbers = new ArrayList<>();
                Iterator iterator = indices.iterator();
                while (true) {
                    IntSpanIterator it = (IntSpanIterator) iterator;
                    if (!it.hasNext) {
                        break;
                    }
                    Object value = dayArray.opt(it.nextInt());
                    Number number = value instanceof Number ? (Number) value : null;
                    if (number != null) {
                        numbers.add(number);
                    }
                }
                ArrayList ints = new ArrayList<>(IterableUtils.sizeHint(numbers));
                int count = numbers.size();
                for (int i = 0; i < count; i++) {
                    ints.add(Integer.valueOf(((Number) numbers.get(i)).intValue()));
                }
                ArrayList valid = new ArrayList<>();
                int intCount = ints.size();
                for (int i = 0; i < intCount; i++) {
                    Object day = ints.get(i);
                    int dayIndex = ((Number) day).intValue();
                    // Day indexes run 0 to 6, matching DAY_OF_WEEK - 1 in isScheduledNow, so 0 is
                    // Sunday and the default {1..5} is Monday to Friday.
                    if (dayIndex >= 0 && dayIndex < 7) {
                        valid.add(day);
                    }
                }
                days = ListUtils.toSet(valid);
            } else {
                days = CollectionUtils.setOf(new Integer[]{1, 2, 3, 4, 5});
            }
            String start = "09:00";
            if (scheduleJson != null) {
                String raw = scheduleJson.optString("start");
                // Only text that parseMinutes accepts replaces the default, and it is cut with
                // takePrefix(5, ...).
                if (raw != null && RecordingOptions.parseMinutes(raw) != null) {
                    String trimmed = StringHelpers.takePrefix(5, raw);
                    if (trimmed != null) {
                        start = trimmed;
                    }
                }
            }
            String end = "18:00";
            if (scheduleJson != null) {
                String raw = scheduleJson.optString("end");
                if (raw != null && RecordingOptions.parseMinutes(raw) != null) {
                    String trimmed = StringHelpers.takePrefix(5, raw);
                    if (trimmed != null) {
                        end = trimmed;
                    }
                }
            }
            Schedule schedule = new Schedule(days, start, end);
            int cap = RecordingOptions.capOptions.contains(Integer.valueOf(capGb)) ? capGb : 10;
            // A quality not in RecordingOptions.qualities falls back to "normal". The sensitivity
            // below is handled the same way.
            String qualityName = !RecordingOptions.qualities.contains(quality) ? "normal" : quality;
            boolean motionOnly = settings.optBoolean("motionOnly", false);
            String sensitivity = settings.optString("motionSensitivity");
            String sensitivityName = sensitivity == null || !RecordingOptions.sensitivities.containsKey(sensitivity)
                    ? "normal" : sensitivity;
            boolean motionNotify = settings.optBoolean("motionNotify", false);
            loaded = new RecordState(recordMode, schedule, cap, qualityName, motionOnly, sensitivityName, motionNotify);
        }
        state = loaded;

        EglBase.Context ctx = session.eglBase.getEglBaseContext();
        sink = new RecordingSink(ctx, config, new ActionHandler(this));
        pollTask = new DispatchRunnable(this, (byte) 2);
        eventSource = new EventSource("CameraView",
                new CameraViewEventHandler(this, (byte) 2),
                new ErrorHandler(this, (byte) 0));
        listener = new RecordingListener(this);

        router.sinks.add(sink);
        // Attach the listener to an audio track that already exists on the session.
        if (session.listeners.add(listener)) {
            AudioTrack track;
            // audioTrack is read under session.lock, and a closed session yields null, so no task
            // is posted for it.
            synchronized (session.lock) {
                if (session.closed) {
                    track = null;
                } else {
                    track = session.audioTrack;
                }
            }
            if (track != null) {
                session.post(new SessionTask(session, track, listener, (byte) 12));
            }
        }
        session.frameSink = new CameraViewEventHandler(this, (byte) 3);
        // Posted last, after every final field is set, because pollTask holds this recorder.
        mainHandler.postDelayed(pollTask, POLL_MS);
    }

    /**
     * Recording runs while manual recording is on or a schedule window has just opened.
     * recordingStartMs is reset only on the off-to-on transition, so the elapsed label keeps
     * counting while recording stays on.
     */
    public final void updateRecordingState() {
        boolean recording = manualRecording || isScheduledNow();
        boolean wasRecording = sink.recording;
        if (recording && !wasRecording) {
            recordingStartMs = SystemClock.elapsedRealtime();
        }
        sink.update(recording, state);
        // Dropping the cached frame when stopped means a later start begins without a leftover
        // frame.
        if (!recording) {
            lastFrame = null;
            lastFrameLength = 0;
        }
        updateRecordingLabel();
    }

    public final void updateRecordingLabel() {
        StatusOverlay view = sender.host.cameraLink;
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
            // The motion segment is read under sink.lock.
            synchronized (sink.lock) {
                labelRes = sink.motionState.segment != null ? R.string.cv_motion_recording : R.string.cv_motion_waiting;
            }
            label = activity.getString(labelRes);
        } else {
            // Elapsed whole seconds as minutes:seconds, with minutes not wrapped at the hour. For
            // example, 125 s shows 02:05 and 3725 s shows 62:05.
            long secs = (SystemClock.elapsedRealtime() - recordingStartMs) / 1000L;
            label = activity.getString(R.string.cv_recording_label, String.format("%02d:%02d", secs / 60L, secs % 60L));
        }
        String text = "\u25cf ".concat(label);
        view.showRecording = true;
        view.recordingText = text;
        view.refresh();
    }

    /**
     * Returns true only inside the window while scheduledStarted is false. Leaving the window
     * clears that flag.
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
                Integer start = RecordingOptions.parseMinutes(schedule.start);
                // end is parsed only when start parsed, and either failing means not scheduled.
                Integer end = start == null ? null : RecordingOptions.parseMinutes(schedule.end);
                if (start == null || end == null) {
                    interval = false;
                } else {
                    int startMin = start;
                    int endMin = end;
                    // Equal start and end means the whole of each enabled day.
                    if (startMin == endMin) {
                        interval = RecordingOptions.isDayEnabled(schedule, today);
                    } else if (startMin < endMin) {
                        interval = RecordingOptions.isDayEnabled(schedule, today) && minutes >= startMin && minutes < endMin;
                    } else if (RecordingOptions.isDayEnabled(schedule, today) && minutes >= startMin) {
                        interval = true;
                    } else {
                        // Window runs past midnight: check the tail that started on the previous day.
                        interval = RecordingOptions.isDayEnabled(schedule, dayOfWeek - 2) && minutes < endMin;
                    }
                }
            } else {
                interval = false;
            }
            if (!interval) scheduledStarted = false;
            if (interval && !scheduledStarted) return true;
        }
        return false;
    }

    /**
     * requestPending is set before the toggle is posted, and the callback receives the same active
     * value.
     */
    public final void requestRecording(boolean active) {
        // A release is only sent while a request is held.
        if (!active && !recordingRequested) return;
        requestPending = true;
        RequestCallback callback = new RequestCallback(this, active);
        session.post(new TalkbackToggle(session, active, callback));
    }

    public final void releaseResources() {
        // The event source is stopped even when there is no video session to release.
        eventSource.stop();
        VideoSession vs = videoSession;
        if (vs == null) return;
        // The field is cleared before release, so a repeated call returns at the null check above.
        videoSession = null;
        codecName = null;
        vs.release();

        SurfaceTextureHelper helper = textureHelper;
        if (helper != null) {
            // Each step's failure is swallowed, so dispose and the surface release still run.
            try { helper.stopListening(); } catch (Throwable ignored) {}
            try { helper.dispose(); } catch (Throwable ignored) {}
        }
        textureHelper = null;
        Surface currentSurface = surface;
        if (currentSurface != null) currentSurface.release();
        surface = null;

        // The mode is read before the policy is disabled. Only a session that was on UDP switches
        // the transport back to WEBRTC.
        boolean wasUdp = policy.mode == TransportMode.UDP;
        policy.active = false;
        policy.mode = TransportMode.DISABLED;
        if (wasUdp) applyTransport(TransportType.WEBRTC);
    }

    public final void applyTransport(TransportType name) {
        Integer zero = 0;
        // Every transport other than UDP maps to WEBRTC.
        transport = name == TransportType.UDP ? TransportType2.UDP : TransportType2.WEBRTC;
        router.transport = transport;
        sender.postToChannel("camera-transport", CameraViewProtocol.INSTANCE.transportPayload(name.label));
        // Size falls back from cachedSize to viewState, then to 0 by 0.
        Pair size = cachedSize;
        if (size == null) {
            CameraViewState vs = viewState;
            size = vs != null ? new Pair(vs.getWidth(), vs.getHeight()) : null;
            if (size == null) {
                size = new Pair(zero, zero);
            }
        }
        Object width = size.first;
        Object height = size.second;
        Objects.toString(width);
        Objects.toString(height);
    }
}
