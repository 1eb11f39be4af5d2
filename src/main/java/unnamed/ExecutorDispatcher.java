/*
 * Coroutine dispatcher backed by an ExecutorService. dispatch runs tasks on the executor. Delays
 * and timeouts use the executor's own scheduling when it is a ScheduledExecutorService, and
 * otherwise go to FallbackExecutor.instance. A rejected submission cancels the coroutine context
 * with a CancellationException caused by the rejection, then falls back. Two dispatchers are equal
 * exactly when they wrap the same executor instance.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorDispatcher extends ExecutorBackedDispatcher implements DelaySupport {
    public final ExecutorService executor;

    public ExecutorDispatcher(ExecutorService executorService) {
        this.executor = executorService;
        // With remove-on-cancel set, a cancelled delayed task leaves the queue at once instead of
        // waiting there until its delay expires.
        if (executorService instanceof ScheduledThreadPoolExecutor) {
            ((ScheduledThreadPoolExecutor) executorService).setRemoveOnCancelPolicy(true);
        }
    }

    @Override
    public final void close() {
        // shutdown accepts no new tasks, so dispatches made after close take the rejection path.
        this.executor.shutdown();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality uses executor identity, which matches identityHashCode in hashCode.
        return (obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).executor == this.executor;
    }

    @Override
    public final void scheduleResumeAfterDelay(long j, Continuation continuation) {
        ScheduledExecutorService scheduledExecutorService;
        ScheduledFuture future;
        ExecutorService executorService = this.executor;
        if (executorService instanceof ScheduledExecutorService) {
            scheduledExecutorService = (ScheduledExecutorService) executorService;
        } else {
            scheduledExecutorService = null;
        }
        if (scheduledExecutorService != null) {
            // j is the delay in milliseconds, passed to schedule below.
            TaskRunnable taskRunnable = new TaskRunnable(this, continuation, (byte) 7, false);

            EffectArgs coroutineContext = continuation.context;
            try {
                future = scheduledExecutorService.schedule(taskRunnable, j, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException unused) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(unused);
                // After a rejection the context is cancelled and future stays null, so control
                // falls through to the fallback.
                DisplayUtils.cancelCoroutine(coroutineContext, cancellationException);
                future = null;
            }
        } else {
            future = null;
        }
        if (future != null) {
            // The scheduled future is handed to the continuation's cancellation handler.
            continuation.invokeOnCancellation(new CancelHandler(future, (byte) 0));
        } else {
            // This is reached when the executor cannot schedule, and also when scheduling was
            // rejected.
            FallbackExecutor.instance.scheduleResumeAfterDelay(j, continuation);
        }
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final Disposable invokeOnTimeout(long j, Runnable runnable, EffectArgs coroutineContext) {
        ScheduledExecutorService scheduledExecutorService;
        ScheduledFuture future;
        ExecutorService executorService = this.executor;
        if (executorService instanceof ScheduledExecutorService) {
            scheduledExecutorService = (ScheduledExecutorService) executorService;
        } else {
            scheduledExecutorService = null;
        }
        if (scheduledExecutorService != null) {
            try {
                future = scheduledExecutorService.schedule(runnable, j, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException unused) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(unused);
                DisplayUtils.cancelCoroutine(coroutineContext, cancellationException);
                future = null;
            }
        } else {
            future = null;
        }
        if (future != null) {
            // The returned handle wraps the future, so the caller can dispose of a pending
            // timeout.
            return new FutureHandle(future);
        }
        // Same fallback as for delays, used for executors that cannot schedule and for rejected
        // timeouts.
        return FallbackExecutor.instance.invokeOnTimeout(j, runnable, coroutineContext);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }

    @Override
    public final void dispatch(EffectArgs coroutineContext, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException unused) {
            // A rejected dispatch cancels the context but still runs the task on Dispatchers.io,
            // so the task is not lost.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(unused);
            DisplayUtils.cancelCoroutine(coroutineContext, cancellationException);
            Dispatchers.io.dispatch(coroutineContext, runnable);
        }
    }
}
