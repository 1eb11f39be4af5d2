/*
 * Immutable value that holds a completed result together with its cancel handler, cancellation
 * listener, idempotent-resume token and cancel cause, with field-wise equals, hashCode and
 * toString. There are two ways to build one. The mask constructor nulls the arguments selected by
 * the mask and always leaves idempotentResume null. copy keeps result, listener and token from an
 * existing instance and replaces only the handler and cause, as its mask directs.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CompletedResult {
    public final Object result;
    public final CancelHandler cancelHandler;
    public final CancellationListener onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    /**
     * Mask bit 2 nulls the handler, bit 4 the listener and bit 16 the cause. For example, mask 6
     * keeps only the result and the cause.
     */
    public CompletedResult(Object obj, CancelHandler cancelHandler, CancellationListener listener, CancellationException cancellationException, int i) {
        this(obj, (i & 2) != 0 ? null : cancelHandler, (i & 4) != 0 ? null : listener, null, (i & 16) != 0 ? null : cancellationException);
    }

    /**
     * Mask bit 2 keeps the old handler and bit 16 keeps the old cause, ignoring the passed values.
     * With mask 0, both come from the arguments.
     */
    public static CompletedResult copy(CompletedResult completedResult, CancelHandler cancelHandler, CancellationException cancellationException, int i) {
        Object obj = completedResult.result;
        if ((i & 2) != 0) {
            cancelHandler = completedResult.cancelHandler;
        }
        Throwable th = (i & 16) != 0 ? completedResult.cancelCause : cancellationException;
        return new CompletedResult(obj, cancelHandler, completedResult.onCancellation, completedResult.idempotentResume, th);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedResult)) {
            return false;
        }
        CompletedResult completedResult = (CompletedResult) obj;
        return Equality.areEqual(this.result, completedResult.result) && Equality.areEqual(this.cancelHandler, completedResult.cancelHandler) && Equality.areEqual(this.onCancellation, completedResult.onCancellation) && Equality.areEqual(this.idempotentResume, completedResult.idempotentResume) && Equality.areEqual(this.cancelCause, completedResult.cancelCause);
    }

    @Override
    public final int hashCode() {
        Object obj = this.result;
        // Standard fold with multiplier 31 over all five fields, in declaration order, with null
        // counting as 0, so instances that are equal under equals hash the same.
        int iHashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        CancelHandler handler = this.cancelHandler;
        int iHashCode2 = (iHashCode + (handler == null ? 0 : handler.hashCode())) * 31;
        CancellationListener listener = this.onCancellation;
        int iHashCode3 = (iHashCode2 + (listener == null ? 0 : listener.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int iHashCode4 = (iHashCode3 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        return iHashCode4 + (th != null ? th.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler
                + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume
                + ", cancelCause=" + this.cancelCause + ")";
    }

    public CompletedResult(Object obj, CancelHandler cancelHandler, CancellationListener listener, Object obj2, Throwable th) {
        this.result = obj;
        this.cancelHandler = cancelHandler;
        this.onCancellation = listener;
        this.idempotentResume = obj2;
        this.cancelCause = th;
    }
}
