package unnamed;

import net.obvolia.anydisplay.CameraShareActivity;

/**
 * Coroutine body for host control actions. Kinds 0 and 1 release the camera as "in-use". Any other
 * kind stops hosting.
 */
public final class HostControlLambda extends ContinuationImpl2 implements BinaryFunction {
    // Selects which host action this coroutine body runs.
    public final byte kind;


    public final CameraShareHost host;

    public HostControlLambda(CameraShareHost _host, Continuation continuation, byte _kind) {
        super(continuation);
        this.kind = _kind;
        this.host = _host;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0: {
                // Each call builds a new instance through create and runs its body at once with
                // Unit. This instance's state is never reused.
                HostControlLambda lambda = (HostControlLambda) this.create((Continuation) p2, (Object) ((CoroutineScope) p1));
                Unit unit = Unit.a;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                HostControlLambda lambda = (HostControlLambda) this.create((Continuation) p2, (Object) ((CoroutineScope) p1));
                Unit unit = Unit.a;
                lambda.invokeSuspend(unit);
                return unit;
            }
        }
        HostControlLambda lambda = (HostControlLambda) this.create((Continuation) p2, (Object) ((CoroutineScope) p1));
        Unit unit = Unit.a;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object p2) {
        switch (this.kind) {
            case 0: {
                return new HostControlLambda(this.host, continuation, (byte) (0));
            }
            case 1: {
                return new HostControlLambda(this.host, continuation, (byte) (1));
            }
        }
        // Any kind other than 0 or 1 maps to the stop body.
        return new HostControlLambda(this.host, continuation, (byte) (2));
    }

    @Override
    public final Object invokeSuspend(Object object) {
        switch (this.kind) {
            case 0: {
                ResultUtils.throwOnFailure(object);
                // Nothing is done unless hosting is running. The running flag is left set, so
                // hosting is not marked stopped here.
                if (this.host.running) {
                    IncomingRequestState incomingRequestState = this.host.activeSession;
                    if (incomingRequestState != null) {
                        this.host.sendUnavailable(incomingRequestState, "in-use");
                    }
                    this.host.source.stop();
                    CameraShareActivity cameraShareActivity = (CameraShareActivity) this.host.hostActivity.activity;
                    String string = "in-use";
                    // The status change is posted to the UI thread because this body runs inside a
                    // coroutine.
                    cameraShareActivity.runOnUiThread(new UiStatusRunnable(cameraShareActivity, string, (byte) 1));
                }
                return Unit.a;
            }
            case 1: {
                ResultUtils.throwOnFailure(object);
                if (this.host.running) {
                    IncomingRequestState incomingRequestState = this.host.activeSession;
                    if (incomingRequestState != null) {
                        this.host.sendUnavailable(incomingRequestState, "in-use");
                    }
                    this.host.source.stop();
                    CameraShareActivity cameraShareActivity = (CameraShareActivity) this.host.hostActivity.activity;
                    String string = "in-use";
                    cameraShareActivity.runOnUiThread(new UiStatusRunnable(cameraShareActivity, string, (byte) 1));
                }
                return Unit.a;
            }
        }
        ResultUtils.throwOnFailure(object);
        if (this.host.running) {
            // Running is cleared first, so a second stop request finds it false and does nothing.
            this.host.running = false;
            ErrorHandler errorHandler = this.host.statsJob;
            if (errorHandler != null) {
                JobUtils.cancel(errorHandler);
            }
            this.host.statsJob = null;
            // The ICE job reference is kept after the field is cleared, because it is handed to
            // the presence task below.
            ErrorHandler errorHandler2 = this.host.iceJob;
            if (errorHandler2 != null) {
                JobUtils.cancel(errorHandler2);
            }
            this.host.iceJob = null;
            IncomingRequestState incomingRequestState2 = this.host.activeSession;
            if (incomingRequestState2 != null) {
                // The session is closed only after both jobs are cancelled and before the source
                // stops.
                this.host.closeSession(incomingRequestState2, "host-stop", true);
            }
            this.host.source.stop();
            // The presence heartbeat restarts on the shared host scope, not on this coroutine's
            // scope.
            this.host.heartbeatJob = CompatUtils.startCoroutine(CameraShareHost.hostScope, null, new PresenceTask(errorHandler2, this.host, null), 3);
        }
        return Unit.a;
    }
}
