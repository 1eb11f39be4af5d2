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
