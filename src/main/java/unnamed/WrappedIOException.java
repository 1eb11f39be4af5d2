/*
 * Unchecked wrapper for an IOException; cause and pending both start as that exception, and only
 * pending can be reassigned.
 */
package unnamed;

import java.io.IOException;

public final class WrappedIOException extends RuntimeException {
    public final IOException cause;
    public IOException pending;

    public WrappedIOException(IOException iOException) {
        super(iOException);
        this.cause = iOException;
        this.pending = iOException;
    }
}
