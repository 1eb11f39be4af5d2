/*
 * Runs one of three coroutine bodies against a CameraShareHost, chosen by kind. Kinds 0 and 1 do
 * the same thing while the host is running: the active session is told the camera is unavailable
 * with reason "in-use", capture stops, and the activity is updated on its UI thread. Any other
 * kind stops the host: it clears running, cancels and drops the stats and ICE jobs, closes the
 * active session with "host-stop", stops capture and starts the presence task. invoke builds a
 * fresh instance through create and runs its body at once.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import net.obvolia.anydisplay.CameraShareActivity;

public final class HostControlLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // Selects which host action this coroutine body runs.
    public final byte kind;


    /**
     * Passed to every instance that create makes, so all bodies act on the same host state.
     */
    public final CameraShareHost host;

    public HostControlLambda(CameraShareHost _host, Continuation continuation, byte _kind) {
        super(2, continuation);
        this.kind = _kind;
        this.host = _host;
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        switch (this.kind) {
            case 0: {
                // No body suspends, so calling invokeSuspend directly finishes the work before
                // invoke returns Unit.
                HostControlLambda lambda = (HostControlLambda) this.create(p1, p2);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                HostControlLambda lambda = (HostControlLambda) this.create(p1, p2);
                Unit unit = Unit.INSTANCE;
                lambda.invokeSuspend(unit);
                return unit;
            }
        }
        HostControlLambda lambda = (HostControlLambda) this.create(p1, p2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object p2, Continuation continuation) {
        switch (this.kind) {
            case 0: {
                // The copy keeps host and kind but binds the new continuation; kinds other than 0
                // and 1 map to 2, which runs the stop body.
                return new HostControlLambda(this.host, continuation, (byte) (0));
            }
            case 1: {
                return new HostControlLambda(this.host, continuation, (byte) (1));
            }
        }
        return new HostControlLambda(this.host, continuation, (byte) (2));
    }

    @Override
    public final Object invokeSuspend(Object object) {
        switch (this.kind) {
            case 0: {
                // Rethrows when the coroutine was resumed with a failure instead of running the
                // body.
                ResultKt.throwOnFailure(object);
                // When the host is not running nothing happens, so a call after a stop does
                // nothing.
                if (this.host.running) {
                    IncomingRequestState incomingRequestState = this.host.activeSession;
                    if (incomingRequestState != null) {
                        this.host.sendUnavailable(incomingRequestState, "in-use");
                    }
                    this.host.source.stopCapture();
                    CameraShareActivity cameraShareActivity = (CameraShareActivity) this.host.hostActivity.activity;
                    String string = "in-use";
                    // Posted with runOnUiThread, so the view update runs on the activity's UI
                    // thread whatever thread runs this body.
                    cameraShareActivity.runOnUiThread(new CameraStateUpdater(cameraShareActivity, string, (byte) 1));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(object);
                if (this.host.running) {
                    IncomingRequestState incomingRequestState = this.host.activeSession;
                    if (incomingRequestState != null) {
                        this.host.sendUnavailable(incomingRequestState, "in-use");
                    }
                    this.host.source.stopCapture();
                    CameraShareActivity cameraShareActivity = (CameraShareActivity) this.host.hostActivity.activity;
                    String string = "in-use";
                    cameraShareActivity.runOnUiThread(new CameraStateUpdater(cameraShareActivity, string, (byte) 1));
                }
                return Unit.INSTANCE;
            }
        }
        ResultKt.throwOnFailure(object);
        if (this.host.running) {
            // Clearing running first means a later stop call skips this whole block.
            this.host.running = false;
            Job errorHandler = this.host.statsJob;
            if (errorHandler != null) {
                // Each job reference is set to null after cancelling, so later reads see no job.
                errorHandler.cancel((CancellationException) null);
            }
            this.host.statsJob = null;
            Job errorHandler2 = this.host.iceJob;
            if (errorHandler2 != null) {
                errorHandler2.cancel((CancellationException) null);
            }
            this.host.iceJob = null;
            IncomingRequestState incomingRequestState2 = this.host.activeSession;
            if (incomingRequestState2 != null) {
                this.host.closeSession(incomingRequestState2, "host-stop", true);
            }
            this.host.source.stopCapture();
            // The presence delete runs on the shared scope, not on this coroutine's scope, so it
            // outlives the host's work scope.
            PresenceTask presenceTask = new PresenceTask(errorHandler2, this.host);
            // PresenceTask gets the ICE job read before it was cleared, which may be null or
            // already cancelled; the returned job replaces heartbeatJob.
            this.host.heartbeatJob = BuildersKt.launch(CameraShareHost.shutdownScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> presenceTask.invoke(scope, continuation));
        }
        return Unit.INSTANCE;
    }
}
