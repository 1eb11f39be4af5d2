/*
 * Acts on camera-view callbacks through one shared CameraViewRecorder. The kind is fixed when the
 * handler is built, so each instance does exactly one job. Signaling work is handed to a coroutine
 * on the display activity's scope and is not awaited. Level updates are posted to the recorder's
 * main handler. Settings changes are stored on the recorder, saved to shared preferences,
 * optionally followed by a notification permission request, and then passed on through
 * updateRecordingState. invoke returns Unit unless a step throws.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.SignalingMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The camera view's callbacks, one per eventKind: 0 the microphone permission answer, 1 a signaling
 * message, 2 an audio device change, 3 microphone PCM for the talkback level, 4 (default) new
 * recording settings from the settings dialog.
 */
public final class CameraViewEventHandler implements Function1<Object, Object> {
    /**
     * Shared with the recorder's own code. The branches here read and write its talkbackEnabled,
     * lastLevelUpdate and state fields.
     */
    public final CameraViewRecorder recorder;
    /**
     * Any value other than 0 to 3 reaches the settings branch, which casts obj to
     * RecordingSettings.
     */
    public final byte eventKind;

    public CameraViewEventHandler(CameraViewRecorder cameraViewRecorder, byte b) {
        this.eventKind = b;
        this.recorder = cameraViewRecorder;
    }

    /**
     * eventKind picks how obj is cast: Boolean, SignalingMessage, ignored, byte[] PCM, or
     * RecordingSettings.
     */
    @Override
    public final Object invoke(Object obj) {
        // JSONObject.put declares JSONException; it is rethrown unchecked.
        try {
            switch (this.eventKind) {
                case 0:
                    // For kind 0 obj must be a Boolean, or the cast throws ClassCastException.
                    if (((Boolean) obj).booleanValue()) {
                        this.recorder.requestRecording(true);
                        break;
                    } else {
                        // A duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(this.recorder.activity, R.string.cv_mic_permission, 0).show();
                        break;
                    }
                case 1: {
                    SignalingMessage signalingMessage = (SignalingMessage) obj;
                    DisplayActivity displayActivity = this.recorder.bridge.activity;
                    // The launch returns at once, so the message is handled later on
                    // Dispatchers.Default while this callback has already returned Unit.
                    BuildersKt.launch(displayActivity.scope, Dispatchers.getDefault(), CoroutineStart.DEFAULT, new SignalDispatchCoroutine(displayActivity, signalingMessage, null, (byte) 0));
                    break;
                }
                case 2:
                    // obj is not read for this kind.
                    this.recorder.bridge.activity.updateAudioState();
                    break;
                case 3: {
                    byte[] pcm = (byte[]) obj;
                    CameraViewRecorder cameraViewRecorder = this.recorder;
                    // The level is shown only while talkback runs.
                    if (cameraViewRecorder.talkbackEnabled) {
                        // elapsedRealtime is monotonic, so changes to the wall clock cannot stall
                        // or flood the 50 ms throttle.
                        long now = SystemClock.elapsedRealtime();
                        // At most every 50 ms: RMS of 16-bit little-endian samples, -50..0 dB mapped to 0..1.
                        if (now - cameraViewRecorder.lastLevelUpdate >= 50) {
                            // The timestamp is stored before the buffer is read, so an empty
                            // buffer still uses up the 50 ms slot without posting anything.
                            cameraViewRecorder.lastLevelUpdate = now;
                            int i = 0;
                            double sumSquares = 0.0d;
                            int count = 0;
                            // The loop reads byte pairs only, so an odd trailing byte is dropped.
                            // For example, 5 bytes give 2 samples.
                            while (i + 1 < pcm.length) {
                                // The low byte is masked to 0..255 and the high byte keeps its
                                // sign, so bytes 0x00, 0x80 give -32768.
                                short sample = (short) ((pcm[i] & 255) | (pcm[i + 1] << 8));
                                double value = sample;
                                sumSquares += value * value;
                                count++;
                                i += 2;
                            }
                            if (count != 0) {
                                // Dividing by 32768 maps a full-scale signal to an rms of 1.0,
                                // which is 0 dB.
                                double rms = Math.sqrt(sumSquares / count) / 32768.0d;
                                // Example: rms 0.1 gives -20 dB, plus 50 is 30, and 30/50 gives a
                                // level of 0.6. Silence is floored at 1e-5, which is -100 dB, so
                                // it clamps to 0.
                                double level = (Math.log10(rms < 1.0E-5d ? 1.0E-5d : rms) * 20.0d) + 50.0d;
                                float f = 50;
                                // The value is clamped to 0..1 and posted to the main handler, not
                                // applied on this callback's thread.
                                cameraViewRecorder.mainHandler.post(new SetLevelTask(cameraViewRecorder, RangesKt.coerceIn((float) (level / f), 0.0f, 1.0f)));
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {
                    RecordingSettings streamInfo = (RecordingSettings) obj;
                    CameraViewRecorder cameraViewRecorder2 = this.recorder;
                    // The new settings go on the recorder before they are saved, so
                    // updateRecordingState below sees them.
                    cameraViewRecorder2.state = streamInfo;
                    Context context = cameraViewRecorder2.activity;
                    String str = cameraViewRecorder2.machineId;
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("camera_view_settings", 0).edit();
                    // The settings are stored per machine. For example, machine id "abc" gives the
                    // key "abc::recording"; an id longer than 128 characters is cut to its first
                    // 128.
                    String key = StringsKt.take(str, 128).concat("::recording");
                    JSONObject jSONObjectPut = new JSONObject().put("mode", streamInfo.mode);
                    Schedule schedule = streamInfo.schedule;
                    // The days are copied into a list so that JSONArray can take them. Their order
                    // follows the set's iteration order.
                    JSONObject jSONObjectPut2 = new JSONObject().put("days", new JSONArray(CollectionsKt.toList(schedule.days))).put("start", schedule.start).put("end", schedule.end);
                    String string = jSONObjectPut.put("schedule", jSONObjectPut2).put("capGb", streamInfo.capGb).put("quality", streamInfo.quality).put("motionOnly", streamInfo.motionOnly).put("motionSensitivity", streamInfo.motionSensitivity).put("motionNotify", streamInfo.motionNotify).toString();
                    // apply() writes to disk in the background and does not report failure.
                    editor.putString(key, string).apply();
                    // The permission is asked for only if motion alerts are on, the device runs
                    // API 33 or later, and the check does not return PERMISSION_GRANTED (0).
                    if (streamInfo.motionNotify && Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
                        DisplayBridge displayBridge = cameraViewRecorder2.bridge;
                        DisplayActivity displayActivity2 = displayBridge.activity;
                        // Nothing waits on the answer: alerts are posted only while it is granted.
                        displayActivity2.pendingPermissionCallback = null;
                        displayActivity2.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    }
                    // This runs whether or not a permission request was started.
                    this.recorder.updateRecordingState();
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException leave unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so the throwable is thrown as it is. The
     * RuntimeException return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
