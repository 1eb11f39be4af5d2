/*
 * Coroutine body that hands a signaling message to the display activity's webcam session. apply2
 * makes a fresh instance bound to the given continuation through create, then runs invokeSuspend
 * on it once with Unit. invokeSuspend rethrows a failure result, then passes the message to
 * webcamSession if a session exists. Both kind values take identical paths. kind is only carried
 * into the copy that create builds.
 */
package unnamed;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.SignalingMessage;

public final class SignalingDispatchCoroutine extends CoroutineBlock implements TwoArgFunction {
    public final byte kind;
    public final DisplayActivity activity;
    public final SignalingMessage message;

    public SignalingDispatchCoroutine(DisplayActivity displayActivity, SignalingMessage signalingMessage, Continuation2 continuation2, byte b) {
        // An arity of 2 matches apply2, which takes a scope and a continuation.
        super(2, continuation2);
        this.kind = b;
        this.activity = displayActivity;
        this.message = signalingMessage;
    }

    @Override
    public final Object apply2(Object obj, Object obj2) {
        SignalingDispatchCoroutine signalingDispatchCoroutine;
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        ContextProvider scope = (ContextProvider) obj;
        Continuation2 continuation = (Continuation2) obj2;
        switch (b) {
            case 0:
                // A new instance per call leaves this object unchanged. Only the copy is bound to
                // the caller's continuation.
                signalingDispatchCoroutine = (SignalingDispatchCoroutine) create(continuation, scope);
                break;
            default:
                signalingDispatchCoroutine = (SignalingDispatchCoroutine) create(continuation, scope);
                break;
        }
        // The body has no suspension point, so it runs to completion here and apply2 returns Unit.
        signalingDispatchCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation2 create(Continuation2 completion, Object value) {
        byte b = this.kind;
        SignalingMessage signalingMessage = this.message;
        DisplayActivity displayActivity = this.activity;
        switch (b) {
            // The copy keeps the same kind, activity and message, with completion as its
            // continuation.
            case 0:
                return new SignalingDispatchCoroutine(displayActivity, signalingMessage, completion, (byte) 0);
            default:
                return new SignalingDispatchCoroutine(displayActivity, signalingMessage, completion, (byte) 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (b) {
            case 0:
                // A failure passed in as $result is rethrown before the session is touched.
                DisplayUtils.throwOnFailure($result);
                WebcamChannel channel = this.activity.webcamSession;
                // With no session, the message is dropped without error.
                if (channel != null) {
                    channel.handleSignaling(this.message);
                }
                return unit;
            default:
                DisplayUtils.throwOnFailure($result);
                WebcamChannel channel2 = this.activity.webcamSession;
                if (channel2 != null) {
                    channel2.handleSignaling(this.message);
                }
                return unit;
        }
    }
}
