/*
 * Wraps a continuation together with a dispatcher, and resumeWith decides how each resumption
 * runs. It is handed to the dispatcher, queued on the current event loop's unconfined queue, or
 * run inline on the calling thread. On the first two routes the value waits in result until
 * takeResult hands it over and clears it. The thread context state is folded once in the
 * constructor and applied around each inline resume. A static Unsafe field offset for the volatile
 * reusable-continuation field is computed once when the class loads.
 */
package unnamed;

public final class ReusableContinuation extends DispatchedTaskBase implements CoroutineStackFrame, Continuation {
    public static final long reusableOffset;

    static {
        try {
            // If the field cannot be found, the throwable is rethrown, so loading the class fails
            // instead of leaving the offset unset.
            reusableOffset = UnsafeAccess.UNSAFE.objectFieldOffset(ReusableContinuation.class.getDeclaredField("_reusableCancellableContinuation$volatile"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final AbstractElementContext dispatcher;
    public final ContinuationWrapper continuation;
    private volatile Object _reusableCancellableContinuation$volatile;
    public Object result;

    public final Object threadContextState;

    public ReusableContinuation(AbstractElementContext dispatcher, ContinuationWrapper continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;

        // UNDEFINED marks that no value is pending, and takeResult restores it after each
        // hand-over.
        this.result = Intrinsics.UNDEFINED;
        final CoroutineContextLike context = continuation.context;
        context.getClass();
        // Computed once from the wrapped continuation's context and reused for every inline
        // resume. The getClass call makes a null fold result throw here.
        final Object threadContextState = context.fold(0, ResultUtils.THREAD_CONTEXT_FOLD);
        threadContextState.getClass();
        this.threadContextState = threadContextState;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        return continuation;
    }

    @Override
    public final void resumeWith(final Object result) {
        // A failure becomes a FailureState holding the exception, while a success is stored as it
        // is. The inline path below resumes with the raw result instead.
        final Throwable exceptionOrNull = EntityIOManager.exceptionOrNull(result);
        final Object state;
        if (exceptionOrNull == null) {
            state = result;
        } else {
            state = new FailureState(exceptionOrNull, false);
        }
        final ContinuationWrapper continuation = this.continuation;
        final CoroutineContextLike context = continuation.context;
        context.getClass();
        final AbstractElementContext dispatcher = this.dispatcher;

        boolean isDispatchNeeded = dispatcher.isDispatchNeeded(context);
        if (isDispatchNeeded) {
            // The value and mode are stored before dispatch, so they are in place before the task
            // may run on another thread.
            this.result = state;
            this.resumeMode = 0;
            context.getClass();
            dispatcher.dispatch(context, this);
        } else {
            EventLoop eventLoop = EventLoops.current();
            // A use count of at least 2^32 sends this continuation to the loop's queue instead of
            // resuming it on the current stack.
            if (eventLoop.useCount >= 4294967296L) {
                this.result = state;
                this.resumeMode = 0;
                TimedSamples arrayDeque = eventLoop.unconfinedQueue;
                if (arrayDeque == null) {
                    // The queue is created on first need and kept on the event loop for later
                    // calls.
                    TimedSamples refArrayDeque = new TimedSamples();
                    arrayDeque = refArrayDeque;
                    eventLoop.unconfinedQueue = refArrayDeque;
                }
                arrayDeque.addLast(this);
            } else {
                // Incremented before the inline resume and decremented in the finally block, so
                // the count stays balanced even when the resume throws.
                eventLoop.incrementUseCount(true);
                try {
                    context.getClass();
                    final Object updateThreadContext = ResultUtils.updateThreadContext(context, this.threadContextState);
                    try {
                        // The thread context is restored even if this throws. Afterwards
                        // processUnconfined is called repeatedly until it returns false.
                        continuation.resumeWith(result);
                    } finally {
                        ResultUtils.restoreThreadContext(context, updateThreadContext);
                    }
                    while (eventLoop.processUnconfined());
                } catch (final Throwable te) {
                    // A throwable from the resume or the processUnconfined loop goes to
                    // handleException rather than to the caller of resumeWith.
                    handleException(te);
                } finally {
                    eventLoop.decrementUseCount();
                }
            }
        }
    }

    @Override
    public final Continuation asContinuation() {
        return this;
    }

    @Override
    public final CoroutineContextLike getContext() {
        final CoroutineContextLike context = continuation.context;
        if (context == null) {
            context.getClass();
        }
        return context;
    }

    @Override
    public final Object takeResult() {
        // Returns the pending value once. A second call before another resume yields UNDEFINED.
        final Object result = this.result;
        this.result = Intrinsics.UNDEFINED;
        return result;
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + dispatcher + ", " + CompatUtils.safeToString(continuation) + "]";
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
