/*
 * Routes a value from a WebRtcSession callback to the DisplayActivity, with the action byte
 * deciding how the argument is read and which task is posted. Each case casts the argument to its
 * expected type, builds a task, and passes it to postToUi together with the session, so the work
 * runs there rather than on the calling thread. Some cases drop their input: audio configuration
 * is ignored in camera mode, and case 10 strings are ignored in a remote session or in camera
 * mode. invoke returns Unit whenever it returns normally.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.AudioConfigMessage;
import net.obvolia.anydisplay.protocol.CameraViewState;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.HostDisplayFailure;
import net.obvolia.anydisplay.protocol.PenConfigMessage;
import net.obvolia.anydisplay.protocol.SignalingMessage;
import net.obvolia.anydisplay.protocol.TouchConfigMessage;
import net.obvolia.anydisplay.protocol.WebcamControlMessage;

public final class DisplayActionHandler implements Function1<Object, Object> {
    /**
     * Values 0 to 11 select a case; any other value goes to the default, which reads the argument
     * as a String.
     */
    public final byte action;
    public final DisplayActivity activity;
    public final WebRtcSession target;

    public DisplayActionHandler(DisplayActivity displayActivity, WebRtcSession webRtcSession, byte action) {
        this.action = action;
        this.activity = displayActivity;
        this.target = webRtcSession;
    }

    @Override
    public Object invoke(Object obj) {
        byte action = this.action;
        Unit unit = Unit.INSTANCE;
        WebRtcSession webRtcSession = this.target;
        DisplayActivity displayActivity = this.activity;
        switch (action) {
            case 0:
                // A caller passing the wrong type for an action gets a ClassCastException here,
                // before anything is posted.
                String str = (String) obj;
                // Only case 0 gives its string to DisplayActionTask2. Cases 2 and 4 cast the
                // argument but pass only the task codes 18 and 11.
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(str, displayActivity));
                break;
            case 1:
                WebcamControlMessage webcamControlMessage = (WebcamControlMessage) obj;
                // getClass makes a null message fail here with a NullPointerException, so the
                // posted task never receives null.
                webcamControlMessage.getClass();
                displayActivity.postToUi(webRtcSession, new SessionActionTask(displayActivity, webcamControlMessage, (byte) 5));
                break;
            case 2:
                String str2 = (String) obj;
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(displayActivity, (byte) 18));
                break;
            case 3:
                String str3 = (String) obj;
                str3.getClass();
                displayActivity.postToUi(webRtcSession, new HostMessageTask(displayActivity, str3, (byte) 1));
                break;
            case 4:
                String str4 = (String) obj;
                displayActivity.postToUi(webRtcSession, new DisplayActionTask2(displayActivity, (byte) 11));
                break;
            case 5:
                ConfigMessage configMessage = (ConfigMessage) obj;
                configMessage.getClass();
                // applyConfig runs inside the posted lambda, not during invoke, so the
                // configuration is applied when postToUi runs the task.
                displayActivity.postToUi(webRtcSession, () -> {
                    displayActivity.applyConfig(configMessage);
                    return Unit.INSTANCE;
                });
                break;
            case 6:
                SignalingMessage signalingMessage = (SignalingMessage) obj;
                signalingMessage.getClass();
                displayActivity.postToUi(webRtcSession, () -> {
                    // The failure is classified with the flag set to false inside the lambda, so
                    // classification and handleSignaling both happen when the task runs.
                    displayActivity.handleSignaling(signalingMessage, HostDisplayFailure.Companion.classify(signalingMessage, false));
                    return Unit.INSTANCE;
                });
                break;
            case 7:
                PenConfigMessage penConfigMessage = (PenConfigMessage) obj;
                penConfigMessage.getClass();
                displayActivity.postToUi(webRtcSession, new SessionActionTask(displayActivity, penConfigMessage, (byte) 7));
                break;
            case 8:
                AudioConfigMessage audioConfigMessage = (AudioConfigMessage) obj;
                audioConfigMessage.getClass();
                // In camera mode the audio configuration is dropped; nothing is posted.
                if (!displayActivity.isCameraMode()) {
                    displayActivity.postToUi(webRtcSession, new SessionActionTask(displayActivity, audioConfigMessage, (byte) 3));
                    break;
                }
                break;
            case 9:
                TouchConfigMessage touchConfigMessage = (TouchConfigMessage) obj;
                touchConfigMessage.getClass();
                displayActivity.postToUi(webRtcSession, new SessionActionTask(displayActivity, touchConfigMessage, (byte) 4));
                break;
            case 10:
                String str5 = (String) obj;
                str5.getClass();
                // A string for case 10 reaches a HostMessageTask only when the activity is neither
                // a remote session nor in camera mode.
                if (!displayActivity.isRemoteSession() && !displayActivity.isCameraMode()) {
                    displayActivity.postToUi(webRtcSession, new HostMessageTask(displayActivity, str5, (byte) 0));
                    break;
                }
                break;
            case 11:
                CameraViewState cameraViewState = (CameraViewState) obj;
                cameraViewState.getClass();
                displayActivity.postToUi(webRtcSession, new SessionActionTask(displayActivity, cameraViewState, (byte) 6));
                break;
            default:
                String str6 = (String) obj;
                str6.getClass();
                // The default uses the two-argument HostMessageTask constructor, while cases 3 and
                // 10 pass codes 1 and 0.
                displayActivity.postToUi(webRtcSession, new HostMessageTask(str6, displayActivity));
                break;
        }
        return unit;
    }
}
