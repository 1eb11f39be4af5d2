/*
 * Wraps a value that is either a plain success value or a Failure. toString and exceptionOrNull
 * tell the two apart with an instanceof check.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class Result implements Serializable {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    /**
     * Takes the raw stored value, not a Result. It returns the Failure's exception, or null for
     * any other value, including null.
     */
    public static final Throwable exceptionOrNull(Object obj) {
        Failure failure = obj instanceof Failure ? (Failure) obj : null;
        if (failure != null) {
            return failure.exception;
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hashing go straight to value, which may be null for these two
        // methods.
        return (obj instanceof Result) && Objects.equals(value, ((Result) obj).value);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public final String toString() {
        // A Failure prints its own text, while any other value is shown as Success(value).
        Object obj = value;
        return obj instanceof Failure ? obj.toString() : "Success(" + obj + ')';
    }
}
