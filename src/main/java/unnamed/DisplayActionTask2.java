/*
 * Maps a one-byte action id to one DisplayActivity operation, run when the task is invoked or
 * disposed. Query ids read the launch intent, the configuration or the WebRTC session and return a
 * Boolean or String. The other ids drive teardown and return Unit: they stop the remote
 * DisplaySession, set the activity's finishing, finishRequested or hostStopped flags, reset or
 * disconnect sessions, show dialogs and finish. Ids without a case finish the activity.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

import org.webrtc.DataChannel;

/**
 * Runs one of the DisplayActivity actions, selected by actionId. Some ids compute a value instead
 * (4 has a room, 6 phone layout, 7 remote mode, 8 camera mode, 9 the
 * remote device id, 10 privacy mode, 23 pen channel open).
 */
public final class DisplayActionTask2 implements Function0<Object> {
    /**
     * Selects the branch in invoke(). Ids 0 and 18 do the same thing, and ids with no case fall to
     * the default branch.
     */
    public final byte actionId;
    public final DisplayActivity activity;

    /** Always runs action 15, which switches the activity to the host-stopped state. */
    public DisplayActionTask2(String name, DisplayActivity activity2) {
        this.actionId = 15;
        this.activity = activity2;
    }

    public DisplayActionTask2(DisplayActivity activity2, byte b) {
        this.actionId = b;
        this.activity = activity2;
    }

    /** Closes what this task holds (the menu holder case of DisplayTaskProvider): runs it once. */
    public final void dispose() {
        invoke();
    }

    /**
     * Returns Unit for actions and a Boolean or String for queries, so each caller has to know
     * which kind its id yields.
     */
    @Override
    public final Object invoke() {
        DisplayActivity displayActivity = this.activity;
        switch (this.actionId) {
            // Ends the remote session with a null argument, the same as id 18.
            case 0:
                displayActivity.endRemoteSession(null);
                return Unit.INSTANCE;
            case 4:
                // True only for a non-blank room id; null, "" or "  " all give false.
                String stringExtra = displayActivity.getIntent().getStringExtra("extra_remote_room_id");
                return Boolean.valueOf(!(stringExtra == null || StringsKt.isBlank(stringExtra)));
            case 6:
                // Phone layout means a smallest screen width under 600 dp, so 599 gives true and
                // 600 gives false.
                return Boolean.valueOf(displayActivity.getResources().getConfiguration().smallestScreenWidthDp < 600);
            case 7:
                // Objects.equals tolerates a missing extra, which simply gives false.
                return Boolean.valueOf(Objects.equals(displayActivity.getIntent().getStringExtra("extra_mode"), "remote"));
            case 8:
                return Boolean.valueOf(Objects.equals(displayActivity.getIntent().getStringExtra("extra_mode"), "camera"));
            case 9:
                // A null or blank remote device id falls back to the host extra, and a missing
                // host yields an empty string, so the result is never null.
                String stringExtra2 = displayActivity.getIntent().getStringExtra("extra_remote_device_id");
                if (stringExtra2 != null) {
                    if (StringsKt.isBlank(stringExtra2)) {
                        stringExtra2 = null;
                    }
                    if (stringExtra2 != null) {
                        return stringExtra2;
                    }
                }
                String stringExtra3 = displayActivity.getIntent().getStringExtra("extra_host");
                return stringExtra3 == null ? "" : stringExtra3;
            case 10:
                // Privacy defaults to on when the extra is absent, but counts only in a remote
                // session.
                return Boolean.valueOf(displayActivity.isRemoteSession() && displayActivity.getIntent().getBooleanExtra("extra_remote_privacy", true));
            case 11:
                // In camera mode the missing module is reported by an alert only, and nothing is
                // torn down.
                if (displayActivity.isCameraMode()) {
                    String string = displayActivity.getString(R.string.module_required_message);
                    String string2 = displayActivity.getString(R.string.module_required_title);
                    displayActivity.showAlert(string, string2);
                } else {
                    // Otherwise the remote session is stopped and the moduleMissing and
                    // finishRequested flags are set before the dialog is shown with true as its
                    // third argument.
                    DisplaySession displaySession = displayActivity.remoteSession;
                    if (displaySession != null) {
                        displaySession.stop();
                    }
                    displayActivity.moduleMissing = true;
                    displayActivity.finishRequested = true;
                    String string3 = displayActivity.getString(R.string.module_required_message);
                    String string4 = displayActivity.getString(R.string.module_required_title);
                    displayActivity.showDialog(string3, string4, true);
                    // A remote session is reset; in any other mode the signaling client is
                    // disconnected and its listeners cleared.
                    if (displayActivity.isRemoteSession()) {
                        displayActivity.resetSession();
                    } else {
                        SignalingClient signalingClient = displayActivity.webrtcSession;
                        if (signalingClient != null) {
                            signalingClient.disconnect();
                        }
                        SignalingClient signalingClient2 = displayActivity.webrtcSession;
                        if (signalingClient2 != null) {
                            signalingClient2.clearListeners();
                        }
                    }
                }
                return Unit.INSTANCE;
            case 12:
                // For a busy server this stops the remote session, marks finishRequested, shows
                // the error dialog and resets the session in remote mode only. The activity is not
                // finished here.
                DisplaySession displaySession2 = displayActivity.remoteSession;
                if (displaySession2 != null) {
                    displaySession2.stop();
                }
                displayActivity.finishRequested = true;
                String string5 = displayActivity.getString(R.string.server_busy);
                displayActivity.showErrorDialog(string5);
                if (displayActivity.isRemoteSession()) {
                    displayActivity.resetSession();
                }
                return Unit.INSTANCE;
            case 13:
                DisplaySession displaySession3 = displayActivity.remoteSession;
                if (displaySession3 != null) {
                    displaySession3.stop();
                }
                // Unlike id 14, this runs even when the activity is already finishing or
                // destroyed.
                displayActivity.finishing = true;
                displayActivity.finishRequested = true;
                displayActivity.resetSession();
                displayActivity.finish();
                return Unit.INSTANCE;
            case 14:
                Unit unit = Unit.INSTANCE;
                // Does nothing once the activity is finishing or destroyed, so repeated calls
                // finish it at most once.
                if (!displayActivity.isFinishing() && !displayActivity.isDestroyed()) {
                    displayActivity.finishing = true;
                    DisplaySession displaySession4 = displayActivity.remoteSession;
                    if (displaySession4 != null) {
                        displaySession4.stop();
                    }
                    displayActivity.finish();
                }
                return unit;
            case 15:
                // hostStopped is set first, so a second call, or one made during this
                // teardown, returns at once without repeating it.
                if (!displayActivity.hostStopped && !displayActivity.isFinishing() && !displayActivity.isDestroyed()) {
                    displayActivity.hostStopped = true;
                    displayActivity.finishRequested = true;
                    // Each job is cancelled and its field cleared; a null field is skipped.
                    Job errorHandler = displayActivity.backgroundJob;
                    if (errorHandler != null) {
                        errorHandler.cancel(null);
                    }
                    displayActivity.backgroundJob = null;
                    Job errorHandler2 = displayActivity.sessionJob;
                    if (errorHandler2 != null) {
                        errorHandler2.cancel(null);
                    }
                    displayActivity.sessionJob = null;
                    Dialog dialog = displayActivity.errorDialog;
                    if (dialog != null) {
                        // The dismiss listener is removed before dismiss(), so dismissing here
                        // does not run it.
                        dialog.setOnDismissListener(null);
                    }
                    Dialog displayDialog = displayActivity.errorDialog;
                    if (displayDialog != null) {
                        displayDialog.dismiss();
                    }
                    displayActivity.errorDialog = null;
                    CameraViewRecorder cameraViewRecorder = displayActivity.cameraRecorder;
                    // A recorder that is already released is skipped. Otherwise its poll callback
                    // is removed before recording is stopped and its resources are released.
                    if (cameraViewRecorder != null && !cameraViewRecorder.released) {
                        cameraViewRecorder.mainHandler.removeCallbacks(cameraViewRecorder.pollTask);
                        // Talkback that is still asked for is undone by sending talkback off
                        // (false) through the recorder's session; the outcome no longer matters.
                        if (cameraViewRecorder.recordingRequested) {
                            cameraViewRecorder.recordingRequested = false;
                            WebRtcSession recorderSession = cameraViewRecorder.session;
                            recorderSession.post(new TalkbackToggleTask2(recorderSession, false, result -> Unit.INSTANCE));
                        }
                        cameraViewRecorder.manualRecording = false;
                        if (cameraViewRecorder.sink.recording) {
                            cameraViewRecorder.sink.updateState(false, cameraViewRecorder.state);
                        }
                        cameraViewRecorder.releaseResources();
                    }
                    // Signaling is disconnected and its listeners cleared, the same pair id 11
                    // uses.
                    SignalingClient signalingClient3 = displayActivity.webrtcSession;
                    if (signalingClient3 != null) {
                        signalingClient3.disconnect();
                    }
                    SignalingClient signalingClient4 = displayActivity.webrtcSession;
                    if (signalingClient4 != null) {
                        signalingClient4.clearListeners();
                    }
                    WebRtcSession webRtcSession = displayActivity.rtcSession;
                    if (webRtcSession != null) {
                        webRtcSession.setTalkback(true);
                    }
                    DisplayActivityBinding activityBinding = displayActivity.binding;
                    // A binding that was never set throws UninitializedPropertyAccessException, so
                    // the throw null after it is never reached.
                    if (activityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The status overlay is shown and the video hidden.
                    activityBinding.statusOverlay.setVisibility(View.VISIBLE);
                    DisplayActivityBinding activityBinding2 = displayActivity.binding;
                    if (activityBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityBinding2.videoSurface.setVisibility(View.GONE);
                    DisplayActivityBinding activityBinding3 = displayActivity.binding;
                    if (activityBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityBinding3.statusText.setText(R.string.cv_host_stopped);
                    DisplayActivityBinding activityBinding4 = displayActivity.binding;
                    if (activityBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The exit button is made visible (0 is View.VISIBLE), leaving the
                    // host-stopped screen up until the delayed finish.
                    activityBinding4.exitButton.setVisibility(0);
                    // ActivityTimeoutTask kind 2 finishes the activity after 1.2 s.
                    BuildersKt.launch(displayActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new ActivityTimeoutTask(displayActivity, (byte) 2).run(continuation));
                }
                return Unit.INSTANCE;
            case 16:
                // Remote sessions reconnect and camera mode calls finishIfNotStarted(). Otherwise
                // the activity finishes, unless a finish was already requested and an error dialog
                // is still held.
                if (displayActivity.isRemoteSession()) {
                    displayActivity.reconnectRemote();
                } else if (displayActivity.isCameraMode()) {
                    displayActivity.finishIfNotStarted();
                } else if (!displayActivity.finishRequested || displayActivity.errorDialog == null) {
                    displayActivity.finish();
                }
                return Unit.INSTANCE;
            case 17:
                // Reconnects in every mode, unlike id 16.
                displayActivity.reconnectRemote();
                return Unit.INSTANCE;
            case 18:
                displayActivity.endRemoteSession(null);
                return Unit.INSTANCE;
            case 19:
                // Marks finishing before finish(); id 21 finishes without setting the flag.
                displayActivity.finishing = true;
                displayActivity.finish();
                return Unit.INSTANCE;
            case 21:
                displayActivity.finish();
                return Unit.INSTANCE;
            case 23:
                WebRtcSession webRtcSession2 = displayActivity.rtcSession;
                // The result is false when there is no session, no pen channel, or a channel that
                // is not OPEN.
                if (webRtcSession2 == null) {
                    return Boolean.FALSE;
                }
                DataChannel dataChannel = webRtcSession2.penStateChannel;
                return Boolean.valueOf(dataChannel != null && dataChannel.state() == DataChannel.State.OPEN);
            default:
                // Any id without its own case, such as 1, 2 or 3, finishes the activity.
                displayActivity.finish();
                return Unit.INSTANCE;
        }
    }
}
