/*
 * Wraps a non-null Throwable as a failure value. Equality and hash code come from the wrapped
 * throwable, and toString prints it inside Failure(...).
 */
package unnamed;

import java.io.Serializable;

public final class FailureResult implements Serializable {
    public final Throwable exception;

    public FailureResult(Throwable th) {
        // Calling getClass on a null throwable throws NullPointerException, so a null failure is
        // rejected at construction.
        th.getClass();
        this.exception = th;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof FailureResult) && AppUtils.areEqual(this.exception, ((FailureResult) obj).exception);
    }

    public final int hashCode() {
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ")";
    }
}
