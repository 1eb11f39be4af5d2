/*
 * Wraps a body Source and counts bytes as they are read, so the total can be checked against an
 * expected length. It reports the end of the body to the exchange exactly once through complete.
 * That happens on end of stream, on reaching the expected length, on close, or on an I/O failure,
 * whichever comes first.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class ExchangeSource implements Source {
    public long bytesReceived;
    /**
     * -1 means the length is unknown: no overrun check is made and completion waits for end of
     * stream or close.
     */
    public final long contentLength;
    public boolean completed;
    public boolean closed;
    public boolean invokeStartEvent;

    public final AuthorizationService exchange;
    public final Source delegate;

    public ExchangeSource(AuthorizationService authorizationService, Source source, long j) {
        this.exchange = authorizationService;
        this.delegate = source;
        this.contentLength = j;
        this.invokeStartEvent = true;
        // A zero-length body counts as complete before any read.
        if (j == 0) {
            complete(null);
        }
    }

    @Override
    public final long read(long byteCount, Buffer2 sink) {
        if (!(!this.closed)) {
            Logger.fail("closed");
            return 0L;
        }
        try {
            // At most byteCount bytes, and never more than 8192, are read per call.
            long read = this.delegate.read(Math.min(byteCount, 8192L), sink);
            if (this.invokeStartEvent) {
                this.invokeStartEvent = false;
            }
            if (read == -1) {
                complete(null);
                return -1L;
            }
            long j = this.bytesReceived + read;
            long j2 = this.contentLength;
            // Example: contentLength 100 with 90 already received and a read of 20 gives 110, so
            // this throws; being an IOException it is caught below and passed through complete.
            if (j2 != -1 && j > j2) {
                throw new ProtocolException("expected " + j2 + " bytes but received " + j);
            }
            this.bytesReceived = j;
            if (j == j2) {
                complete(null);
            }
            return read;
        } catch (IOException e2) {
            // The exception returned by bodyComplete is rethrown unchecked, since read does not
            // declare IOException.
            throw sneakyThrow(complete(e2));
        }
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public final void close() throws IOException {
        if (this.closed) {
            return;
        }
        // closed is set before closing the delegate, so a repeated close returns at once even when
        // the first one threw.
        this.closed = true;
        try {
            closeDelegate();
            complete(null);
        } catch (IOException e) {
            throw complete(e);
        }
    }

    public final void closeDelegate() throws IOException {
        this.delegate.close();
    }

    @Override
    public final String toString() {
        return ExchangeSource.class.getSimpleName() + '(' + this.delegate + ')';
    }

    public final IOException complete(IOException iOException) {
        // Makes bodyComplete run at most once; later calls just return the given exception.
        if (this.completed) {
            return iOException;
        }
        this.completed = true;
        if (iOException == null && this.invokeStartEvent) {
            this.invokeStartEvent = false;
        }
        return this.exchange.bodyComplete(true, false, iOException);
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
