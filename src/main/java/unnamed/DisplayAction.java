/*
 * Runs one of many small actions on a DisplayActivity, chosen by a byte code fixed when the
 * instance is built. Most codes change the activity (finish, end or tear down the session,
 * reconnect, show a dialog) and return Unit.INSTANCE. Others only read intent extras or connection
 * state and return a Boolean, a String or a DisplayEntry, so a caller must know which code it
 * built. Several codes read and set the same activity flags (sessionEnded, finishRequested,
 * hostStopped, moduleMissing), so they interact. Any code not handled in the switch falls through
 * to default and finishes the activity.
 */
package unnamed;

import android.app.Dialog;

import java.util.concurrent.CancellationException;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.webrtc.DataChannel;

public final class DisplayAction implements Function0<Object> {
    /**
     * Selects the branch taken by invoke(); it is final, so one instance always performs the same
     * action.
     */
    public final byte state;
    public final DisplayActivity activity;

    /**
     * The tag argument is ignored, and instances built here always take the code 18 branch.
     */
    public DisplayAction(String tag, DisplayActivity activity) {
        this.state = 18;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        byte state = this.state;
        Object nullValue = null;
        // Stays false unless a branch sets it, so Boolean branches use it as their false result.
        boolean flag = false;
        DisplayActivity activity = this.activity;
        switch (state) {
            case 0:
                activity.maybeReconnect(activity.isPrivacyMode(), true);
                return Unit.INSTANCE;
            case 1:
                activity.finish();
                return Unit.INSTANCE;
            case 2:
                // Schedules a new code 5 action through the activity's runAction instead of
                // calling maybeShowDrmNotice directly.
                activity.runAction(new DisplayAction(activity, (byte) 5));
                return Unit.INSTANCE;
            case 3:
                WebRtcSession rtc = activity.rtcSession;
                if (rtc != null) {
                    DataChannel channel = rtc.penStateChannel;
                    // True only when a session and its data channel both exist and the channel is
                    // OPEN; a missing channel compares null with OPEN and yields false.
                    if ((channel != null ? channel.state() : nullValue) == DataChannel.State.OPEN) {
                        flag = true;
                    }
                }
                return flag;
            case 4:
                activity.endRemoteSession(null);
                return Unit.INSTANCE;
            case 5:
                activity.maybeShowDrmNotice();
                return Unit.INSTANCE;
            case 6:
                // Webcam mode refreshes the microphone; other modes ask for audio focus, but only
                // when audioEnabled is set.
                if (activity.isWebcamMode()) {
                    activity.updateMicrophone();
                } else if (activity.audioEnabled) {
                    activity.requestAudioFocus();
                }
                return Unit.INSTANCE;
            case 7:
                // sessionEnded is set before branching, so both onConnectionLost and
                // finishIfNotStarted already see the ended state.
                activity.sessionEnded = true;
                if (activity.isRemoteMode()) {
                    activity.onConnectionLost();
                } else {
                    activity.finishIfNotStarted();
                }
                return Unit.INSTANCE;
            case 8:
                String stringExtra = activity.getIntent().getStringExtra("extra_remote_room_id");
                // True only for a room id that is present and not blank; both null and "   " give
                // false.
                return !(stringExtra == null || StringsKt.isBlank(stringExtra) ? true : flag);
            case 9:
                // Builds a "RemoteControl" entry whose handler carries code 7 and the same
                // activity.
                return new DisplayEntry("RemoteControl", new ActionHandler(activity, (byte) 7), null);
            case 10:
                // A smallest screen width under 600dp gives true: 411 gives true, while 800 gives
                // false.
                return activity.getResources().getConfiguration().smallestScreenWidthDp < 600 ? true : flag;
            case 11:
                return Intrinsics.areEqual(activity.getIntent().getStringExtra("extra_mode"), "remote");
            case 12:
                return Intrinsics.areEqual(activity.getIntent().getStringExtra("extra_mode"), "camera");
            case 13:
                // A non-blank remote device id wins; otherwise extra_host is used, and an empty
                // string when that is also absent, so this branch never returns null.
                String deviceId = activity.getIntent().getStringExtra("extra_remote_device_id");
                if (deviceId != null && !StringsKt.isBlank(deviceId)) {
                    return deviceId;
                }
                String host = activity.getIntent().getStringExtra("extra_host");
                return host == null ? "" : host;
            case 14:
                // The privacy extra defaults to true when absent, but it only counts in remote
                // mode; outside remote mode the result is always false.
                return activity.isRemoteMode() && activity.getIntent().getBooleanExtra("extra_remote_privacy", true) ? true : flag;
            case 15:
                // Stops the remote service, marks the session ended and shows the server-busy
                // dialog; only remote mode then tears the session down.
                DisplaySession remoteService = activity.remoteSession;
                if (remoteService != null) {
                    remoteService.stop();
                }
                activity.sessionEnded = true;
                String str = activity.getString(R.string.server_busy);
                // getClass() serves as a null check and throws NullPointerException if the
                // resource lookup returned null.
                str.getClass();
                activity.showErrorDialog(str, null);
                if (activity.isRemoteMode()) {
                    activity.tearDownSession();
                }
                return Unit.INSTANCE;
            case 16:
                activity.endRemoteSession(null);
                return Unit.INSTANCE;
            case 17:
                Unit unit = Unit.INSTANCE;
                // Once the activity is finishing or destroyed, this is a no-op, so repeated runs
                // do not stop the service or call finish again.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finishRequested = true;
                    DisplaySession remoteService2 = activity.remoteSession;
                    if (remoteService2 != null) {
                        remoteService2.stop();
                    }
                    activity.finish();
                }
                return unit;
            case 18:
                // The hostStopped guard makes this teardown run at most once; a later run, or one
                // after finish has started, returns straight away.
                if (!activity.hostStopped && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.hostStopped = true;
                    activity.sessionEnded = true;
                    // Both jobs are cancelled and their fields cleared, so later code finds null
                    // and does not cancel them again.
                    Job first = activity.backgroundJob;
                    if (first != null) {
                        first.cancel((CancellationException) null);
                    }
                    activity.backgroundJob = null;
                    Job second = activity.sessionJob;
                    if (second != null) {
                        second.cancel((CancellationException) null);
                    }
                    activity.sessionJob = null;
                    Dialog dialog = activity.messageDialog;
                    if (dialog != null) {
                        // The dismiss listener is removed before dismiss(), so closing the dialog
                        // here does not trigger whatever that listener would do.
                        dialog.setOnDismissListener(null);
                    }
                    Dialog alert = activity.messageDialog;
                    if (alert != null) {
                        alert.dismiss();
                    }
                    activity.messageDialog = null;
                    InputController controller = activity.inputController;
                    // A released controller is skipped. Otherwise polling stops, enabled input is
                    // switched off and a false update is posted to its RTC session, and the
                    // controller is then reset.
                    if (controller != null && !controller.released) {
                        controller.handler.removeCallbacks(controller.pollRunnable);
                        if (controller.inputEnabled) {
                            controller.inputEnabled = false;
                            WebRtcSession session = controller.rtcSession;
                            RtcCallback callback = new RtcCallback((byte) 0);
                            session.getClass();
                            session.post(new RtcTask(session, false, callback));
                        }
                        controller.active = false;
                        // The overlay is redrawn hidden only if it is currently visible.
                        if (controller.overlay.visible) {
                            controller.overlay.update(false, controller.lastState);
                        }
                        controller.reset();
                    }
                    // The webcam sources stop and are released.
                    activity.releaseWebcam();
                    WebRtcSession rtc2 = activity.rtcSession;
                    if (rtc2 != null) {
                        rtc2.release();
                    }
                    DisplayActivityBinding binding = activity.binding;
                    // The binding must be set by this point; a null binding raises an error
                    // instead of changing the UI.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // 0 is View.VISIBLE and 8 is View.GONE: the status overlay and exit button
                    // appear with the host-stopped text, and the progress view is hidden.
                    binding.statusOverlay.setVisibility(0);
                    DisplayActivityBinding binding2 = activity.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.progressView.setVisibility(8);
                    DisplayActivityBinding binding3 = activity.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.statusText.setText(R.string.cv_host_stopped);
                    DisplayActivityBinding binding4 = activity.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding4.exitButton.setVisibility(0);
                    // The follow-up work runs asynchronously as ActivityTimeoutTask kind 2 on the
                    // activity's scope.
                    BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ActivityTimeoutTask(activity, (byte) 2));
                }
                return Unit.INSTANCE;
            case 19:
                // Webcam mode gets a fatal error. Other modes stop the remote service, set
                // moduleMissing and sessionEnded, and show a dialog; then remote mode tears the
                // session down, and any other mode stops and releases the webcam.
                if (activity.isWebcamMode()) {
                    String str2 = activity.getString(R.string.module_required_message);
                    str2.getClass();
                    String str3 = activity.getString(R.string.module_required_title);
                    str3.getClass();
                    activity.showErrorDialog(str2, str3);
                } else {
                    DisplaySession remoteService3 = activity.remoteSession;
                    if (remoteService3 != null) {
                        remoteService3.stop();
                    }
                    activity.moduleMissing = true;
                    activity.sessionEnded = true;
                    String str4 = activity.getString(R.string.module_required_message);
                    str4.getClass();
                    String str5 = activity.getString(R.string.module_required_title);
                    str5.getClass();
                    activity.showDialog(str4, str5, true);
                    if (activity.isRemoteMode()) {
                        activity.tearDownSession();
                    } else {
                        activity.releaseWebcam();
                    }
                }
                return Unit.INSTANCE;
            case 20:
                // Remote mode reports a lost connection and webcam mode finishes if not started.
                // Any other mode finishes unless the session has ended and a message dialog is
                // still set, which leaves that dialog on screen.
                if (activity.isRemoteMode()) {
                    activity.onConnectionLost();
                } else if (activity.isWebcamMode()) {
                    activity.finishIfNotStarted();
                } else if (!activity.sessionEnded || activity.messageDialog == null) {
                    activity.finish();
                }
                return Unit.INSTANCE;
            case 21:
                activity.onConnectionLost();
                return Unit.INSTANCE;
            case 22:
                DisplaySession remoteService4 = activity.remoteSession;
                if (remoteService4 != null) {
                    remoteService4.stop();
                }
                // The flags are set before teardown and finish, so code run during those calls
                // sees a requested finish and an ended session.
                activity.finishRequested = true;
                activity.sessionEnded = true;
                activity.tearDownSession();
                activity.finish();
                return Unit.INSTANCE;
            case 23:
                activity.finishRequested = true;
                activity.finish();
                return Unit.INSTANCE;
            // Any code not listed above, including negative values, simply finishes the activity.
            default:
                activity.finish();
                return Unit.INSTANCE;
        }
    }

    /**
     * Accepts any code; values not handled in invoke() end up in the default branch.
     */
    public DisplayAction(DisplayActivity activity, byte state) {
        this.state = state;
        this.activity = activity;
    }
}
