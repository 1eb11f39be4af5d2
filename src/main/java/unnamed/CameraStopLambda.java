/*
 * Coroutine body that acts on a CameraShareHost, with the kind byte choosing one of three actions.
 * Kinds 0 and 1 run identical code. While the host is started, they report "in-use" to the current
 * session if there is one, release the camera controller and post a state update to the activity's
 * UI thread. Any other kind shuts the host down: it clears started, cancels and nulls the presence
 * and capture jobs, ends the current session with "host-stop", releases the camera and launches a
 * completion coroutine in the shared scope. apply2 and create always rebuild an instance with the
 * same kind and host before running it.
 */
package unnamed;

import net.obvolia.anydisplay.CameraShareActivity;

public final class CameraStopLambda extends CoroutineLambda implements BiFunction {
    public final byte kind;
    public final CameraShareHost host;

    public CameraStopLambda(CameraShareHost cameraShareHost, CoroutineContinuation continuation, byte b) {
        super(2, continuation);
        this.kind = b;
        this.host = cameraShareHost;
    }

    @Override
    public final Object apply2(Object obj, Object obj2) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        ContextProvider contextProvider = (ContextProvider) obj;
        CoroutineContinuation continuation = (CoroutineContinuation) obj2;
        // Every branch does the same thing. It makes a fresh instance bound to the given
        // continuation and runs its body once with Unit as the resumed value, and that instance
        // keeps this kind.
        if (b == 0) {
            ((CameraStopLambda) create(continuation, contextProvider)).invokeSuspend(unit);
            return unit;
        }
        if (b == 1) {
            ((CameraStopLambda) create(continuation, contextProvider)).invokeSuspend(unit);
            return unit;
        }
        ((CameraStopLambda) create(continuation, contextProvider)).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final CoroutineContinuation create(CoroutineContinuation continuation, Object obj) {
        byte b = this.kind;
        CameraShareHost cameraShareHost = this.host;
        // Copies kind and host onto a new instance; the obj argument is not used.
        if (b == 0) {
            return new CameraStopLambda(cameraShareHost, continuation, (byte) 0);
        }
        if (b == 1) {
            return new CameraStopLambda(cameraShareHost, continuation, (byte) 1);
        }
        return new CameraStopLambda(cameraShareHost, continuation, (byte) 2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        byte b = this.kind;
        CameraShareHost cameraShareHost = this.host;
        Unit unit = Unit.INSTANCE;
        if (b == 0) {
            DisplayUtils.throwOnFailure(obj);
            CoroutineScopeImpl coroutineScopeImpl = CameraShareHost.scope;
            // Once a stop (kind 2) has cleared started, this branch does nothing, so a late call
            // after shutdown sends no status.
            if (cameraShareHost.started) {
                ShareSession shareSession = cameraShareHost.currentSession;
                if (shareSession != null) {
                    cameraShareHost.sendStatus(shareSession, "in-use");
                }
                cameraShareHost.cameraController.release();
                CameraShareActivity cameraShareActivity = (CameraShareActivity) cameraShareHost.activityHolder.value;
                cameraShareActivity.runOnUiThread(new CameraStateUpdater(cameraShareActivity, "in-use", (byte) 1));
            }
            return unit;
        }
        if (b == 1) {
            DisplayUtils.throwOnFailure(obj);
            CoroutineScopeImpl coroutineScopeImpl2 = CameraShareHost.scope;
            if (cameraShareHost.started) {
                ShareSession shareSession2 = cameraShareHost.currentSession;
                if (shareSession2 != null) {
                    cameraShareHost.sendStatus(shareSession2, "in-use");
                }
                cameraShareHost.cameraController.release();
                CameraShareActivity cameraShareActivity2 = (CameraShareActivity) cameraShareHost.activityHolder.value;
                cameraShareActivity2.runOnUiThread(new CameraStateUpdater(cameraShareActivity2, "in-use", (byte) 1));
            }
            return unit;
        }
        DisplayUtils.throwOnFailure(obj);
        // started is cleared first, so a second stop call finds it false and returns at once
        // without cancelling or ending anything again.
        if (cameraShareHost.started) {
            cameraShareHost.started = false;
            JobHandle presenceJob = cameraShareHost.presenceJob;
            if (presenceJob != null) {
                Jobs.cancel(presenceJob);
            }
            cameraShareHost.presenceJob = null;
            // The capture job is read before the field is nulled, so the cancelled job can still
            // be handed to StopCompletionLambda below.
            JobHandle captureJob = cameraShareHost.captureJob;
            if (captureJob != null) {
                Jobs.cancel(captureJob);
            }
            cameraShareHost.captureJob = null;
            ShareSession shareSession3 = cameraShareHost.currentSession;
            if (shareSession3 != null) {
                cameraShareHost.endSession(shareSession3, "host-stop", true);
            }
            cameraShareHost.cameraController.release();
            // The launched job is stored as the host's connectJob.
            cameraShareHost.connectJob = Coroutines.launch(CameraShareHost.scope, null, new StopCompletionLambda(captureJob, cameraShareHost, null), 3);
        }
        return unit;
    }
}
