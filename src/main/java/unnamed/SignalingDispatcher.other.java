// The signaling sink of another app version's DisplaySession (its handler, SessionRunnable and
// connectRepository exist nowhere; TaskRunnable.kt 22/23 and BackgroundJob 7, the tasks it posts,
// are kept out too): in this version DisplayActivity handles the config and signaling itself.
// Kept out of the build (not-built.txt).
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.SignalingMessage;

/**
 * A single Function1 whose kind selects one of seven actions on the host DisplaySession; each
 * returns Unit, and the argument's expected type depends on kind.
 */
public final class SignalingDispatcher implements Function1<Object, Object> {
    public final DisplaySession host;
    public final byte kind;

    public SignalingDispatcher(DisplaySession displaySession, byte b) {
        this.kind = b;
        this.host = displaySession;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        DisplaySession displaySession = this.host;
        switch (b) {
            case 0:
                SignalingMessage signalingMessage = (SignalingMessage) obj;
                // Kind 0 hands the SignalingMessage to a BackgroundJob launched in
                // connectRepository's scope on the IO dispatcher, so the work runs off the handler
                // thread.
                BuildersKt.launch(displaySession.connectRepository, Dispatchers.getIO(), CoroutineStart.DEFAULT, (Function2) new BackgroundJob(displaySession, signalingMessage, null, (byte) 7));
                return unit;
            case 1:
                // Kinds 1, 3 and 4 ignore the argument and post a SessionRunnable to the handler
                // with codes 4, 0 and 1 respectively.
                displaySession.handler.post(new SessionRunnable(displaySession, (byte) 4));
                return unit;
            case 2:
                // Kind 2 wraps the String argument in a SignalingMessage tagged "answer" with
                // every other field null and sends it directly rather than through the handler.
                displaySession.signaling.sendSignaling(new SignalingMessage("answer", (String) obj, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
                return unit;
            case 3:
                displaySession.handler.post(new SessionRunnable(displaySession, (byte) 0));
                return unit;
            case 4:
                displaySession.handler.post(new SessionRunnable(displaySession, (byte) 1));
                return unit;
            case 5:
                ConfigMessage configMessage = (ConfigMessage) obj;
                // Kind 5 and the default post a TaskRunnable carrying the ConfigMessage or
                // SignalingMessage; the constructor order differs, the message first for code 22
                // and the session first for code 23.
                displaySession.handler.post(new TaskRunnable(configMessage, displaySession, (byte) 22));
                return unit;
            default:
                SignalingMessage signalingMessage2 = (SignalingMessage) obj;
                displaySession.handler.post(new TaskRunnable(displaySession, signalingMessage2, (byte) 23));
                return unit;
        }
    }
}
