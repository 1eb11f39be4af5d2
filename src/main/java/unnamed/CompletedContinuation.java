/*
 * Immutable value holding a continuation's result together with its cancellation handler,
 * cancellation callback, idempotent-resume token and cancellation cause. Equality, hashing and the
 * string form cover all five fields. copy$default builds a modified copy from a bit mask, and the
 * mask-taking constructor builds a fresh instance from one. In both, a set bit selects a default
 * for its field instead of the passed value.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CompletedContinuation {
    public final CancelHandlerWrapper cancelHandler;
    public final Throwable cancelCause;
    public final Object idempotentResume;
    public final CancellationCallback onCancellation;
    public final Object result;

    public CompletedContinuation(Object result, CancelHandlerWrapper cancelHandler, CancellationCallback onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * Copies this value and changes at most the handler and the cause. result, onCancellation and
     * idempotentResume are always taken from the source. Mask bit 2 keeps the source's handler
     * instead of the argument, and bit 16 keeps the source's cause instead of the exception. For
     * example, mask 2 keeps the old handler but records the new exception as the cause; mask 18
     * keeps both and makes an equal copy.
     */
    public static CompletedContinuation copy$default(CompletedContinuation completedContinuation, CancelHandlerWrapper cancelHandler, CancellationException cancellationException, int mask) {
        Object result = completedContinuation.result;
        if ((mask & 2) != 0) {
            cancelHandler = completedContinuation.cancelHandler;
        }
        CancelHandlerWrapper newCancelHandler = cancelHandler;
        CancellationCallback onCancellation = completedContinuation.onCancellation;
        Object idempotentResume = completedContinuation.idempotentResume;
        Throwable cancelCause = cancellationException;
        // Without bit 16, the passed exception becomes the cause even if it is null, which clears
        // any earlier cause.
        if ((mask & 16) != 0) {
            cancelCause = completedContinuation.cancelCause;
        }
        return new CompletedContinuation(result, newCancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation) obj;
        if (!Equality.areEqual(this.result, completedContinuation.result)) {
            return false;
        }
        if (!Equality.areEqual(this.cancelHandler, completedContinuation.cancelHandler) || !Equality.areEqual(this.onCancellation, completedContinuation.onCancellation) || !Equality.areEqual(this.idempotentResume, completedContinuation.idempotentResume) || !Equality.areEqual(this.cancelCause, completedContinuation.cancelCause)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object result = this.result;
        int i = 0;
        int hashCode = result == null ? 0 : result.hashCode();
        CancelHandlerWrapper cancelHandler = this.cancelHandler;
        // Null fields contribute 0. Each earlier sum is multiplied by 31 before the next field's
        // hash is added.
        int hashCode2 = (hashCode * 31) + (cancelHandler == null ? 0 : cancelHandler.hashCode());
        CancellationCallback onCancellation = this.onCancellation;
        int hashCode3 = (hashCode2 * 31) + (onCancellation == null ? 0 : onCancellation.hashCode());
        Object idempotentResume = this.idempotentResume;
        int hashCode4 = (hashCode3 * 31) + (idempotentResume == null ? 0 : idempotentResume.hashCode());
        Throwable cancelCause = this.cancelCause;
        if (cancelCause != null) {
            i = cancelCause.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }

    /**
     * Mask bits 2, 4 and 16 null the handler, the callback and the cause respectively. The
     * idempotent-resume token is always null here. For example, mask 6 keeps only the result and
     * the cancellation exception.
     */
    public CompletedContinuation(Object result, CancelHandlerWrapper cancelHandler, CancellationCallback onCancellation, CancellationException cancellationException, int mask) {
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation, (Object) null, (mask & 16) != 0 ? null : cancellationException);
    }
}
