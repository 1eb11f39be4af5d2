/*
 * Lets a suspending call either finish immediately or suspend and be resumed later, deciding the
 * race through one atomically updated result slot. result starts UNDECIDED; if resumeWith runs
 * first it stores the value there, and getOrThrow later returns it or rethrows a Failure's
 * exception. If getOrThrow runs first it swaps in COROUTINE_SUSPENDED so the caller suspends, and
 * the later resumeWith changes that to RESUMED and passes the value on to delegate.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    public final Continuation delegate;
    private volatile Object result;
    /**
     * Field updater over result, so compare-and-set works without a separate AtomicReference per
     * instance.
     */
    public static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");

    public SafeContinuation(Continuation delegate) {
        Object obj = CoroutineSingletons.UNDECIDED;
        this.delegate = delegate;
        this.result = obj;
    }

    public final Object getOrThrow() {
        Object obj = this.result;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.UNDECIDED;
        if (obj == coroutineSingletons) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
            CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
            do {
                // Winning this swap means no value has arrived yet; if it fails because resumeWith
                // stored one, the loop ends and that value is read below.
                if (atomicReferenceFieldUpdater.compareAndSet(this, coroutineSingletons, coroutineSingletons2)) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
            } while (atomicReferenceFieldUpdater.get(this) == coroutineSingletons);
            obj = this.result;
        }
        // The value has already gone to delegate, so the caller is told to suspend instead.
        if (obj == CoroutineSingletons.RESUMED) {
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        if (obj instanceof Failure) {
            throw sneakyThrow(((Failure) obj).exception);
        }
        return obj;
    }

    @Override // unnamed.CoroutineStackFrame
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override // unnamed.Continuation
    public final void resumeWith(Object obj) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
        while (true) {
            Object obj2 = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            if (obj2 == undecided) {
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, undecided, obj)) {
                        return;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == undecided);
                // A lost swap means getOrThrow changed the state first, so the outer loop re-reads
                // it and takes the suspended path.
                continue;
            }
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            // A stored value or RESUMED means a second resume: it is reported through Logger.fail
            // and not forwarded.
            if (obj2 != suspended) {
                Logger.fail("Already resumed");
                return;
            }
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.RESUMED;
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, suspended, coroutineSingletons)) {
                    this.delegate.resumeWith(obj);
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(this) == suspended);
        }
    }

    @Override // unnamed.Continuation
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
