package unnamed;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.SignalingMessage;

/**
 * Both variants send the same message through the activity's webrtcSession.
 */
public final class SignalDispatchCoroutine extends ContinuationImpl2 implements Function2 {
    public final byte variant;
    public final DisplayActivity activity;
    public final SignalingMessage message;

    public SignalDispatchCoroutine(DisplayActivity activity, SignalingMessage message, Continuation continuation, byte variant) {
        super(continuation);
        this.variant = variant;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh coroutine with create and runs it at once with Unit, returning Unit.
        byte variant = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (variant) {
            case 0:
                ((SignalDispatchCoroutine) create(continuation, scope)).invokeSuspend(unit);
                return unit;
            default:
                ((SignalDispatchCoroutine) create(continuation, scope)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        byte variant = this.variant;
        SignalingMessage message = this.message;
        DisplayActivity activity = this.activity;
        switch (variant) {
            case 0:
                // The variant is carried over. Any value other than 0 becomes 1.
                return new SignalDispatchCoroutine(activity, message, continuation, (byte) 0);
            default:
                return new SignalDispatchCoroutine(activity, message, continuation, (byte) 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                // A failed previous result is rethrown before anything is sent.
                ResultKt.throwOnFailure(obj);
                SignalingClient signalingClient = this.activity.webrtcSession;
                // With no session, the message is silently skipped.
                if (signalingClient != null) {
                    signalingClient.sendSignaling(this.message);
                }
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                SignalingClient otherClient = this.activity.webrtcSession;
                if (otherClient != null) {
                    otherClient.sendSignaling(this.message);
                }
                return Unit.INSTANCE;
        }
    }
}
