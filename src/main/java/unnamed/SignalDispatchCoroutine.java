/*
 * Sends one signaling message through the activity's WebRTC session from inside a coroutine.
 * invoke asks create for a fresh instance bound to the given continuation, then runs that
 * instance's invokeSuspend at once with Unit. invokeSuspend rethrows a failed resume value and
 * otherwise passes the message to sendSignaling when the activity holds a session. Both variant
 * values lead to the same send.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.SignalingMessage;

public final class SignalDispatchCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * Only zero versus non-zero matters here, since create turns any non-zero value into 1.
     */
    public final byte variant;
    public final DisplayActivity activity;
    public final SignalingMessage message;

    public SignalDispatchCoroutine(DisplayActivity activity, SignalingMessage message, Continuation continuation, byte variant) {
        super(2, continuation);
        this.variant = variant;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        byte variant = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = obj;
        Continuation<? super Unit> continuation = obj2;
        // Each branch builds a new instance and resumes it with Unit; the value from invokeSuspend
        // is discarded, so invoke always returns Unit.
        switch (variant) {
            case 0:
                ((SignalDispatchCoroutine) create(scope, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((SignalDispatchCoroutine) create(scope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        byte variant = this.variant;
        SignalingMessage message = this.message;
        DisplayActivity activity = this.activity;
        // The copy keeps the activity and the message but takes the new continuation; for example,
        // a variant of 5 becomes 1 in the copy.
        switch (variant) {
            case 0:
                return new SignalDispatchCoroutine(activity, message, continuation, (byte) 0);
            default:
                return new SignalDispatchCoroutine(activity, message, continuation, (byte) 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                // A failed Result given as the resume value is thrown here, before any send.
                ResultKt.throwOnFailure(obj);
                // The session is read on each run, so a session set after construction is used;
                // when it is null the message is dropped without error.
                SignalingClient signalingClient = this.activity.webrtcSession;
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
