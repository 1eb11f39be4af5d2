/*
 * Reads an HTTP body sent with chunked transfer coding and gives the caller only the data bytes of
 * each chunk. bytesRemaining is -1 before the first size line and otherwise counts what is left of
 * the current chunk. At 0, the line break after the chunk is skipped and the next size line is
 * read. A zero-size chunk ends the body: the trailer is read, passed with the cookie jar to
 * HttpHeaders.receiveHeaders, and the response is finished. close() tries to discard the unread
 * rest and marks the connection failed if it cannot.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class ChunkedSource extends AbstractSource {

    public final Exchange exchange;
    public final Headers trailers;
    public boolean hasMoreChunks = true;

    public long bytesRemaining = -1;

    public ChunkedSource(Exchange exchange, Headers trailers) {
        super(exchange);
        this.exchange = exchange;
        this.trailers = trailers;
    }

    @Override
    public final long read(long byteCount, ByteSink sink) {
        try {
            if (!closed) {
                if (!this.hasMoreChunks) {
                    return -1;
                }
                if (this.bytesRemaining == 0 || this.bytesRemaining == -1) {
                    // Skips the line break that ends the previous chunk's data. The first chunk
                    // has no such line before it.
                    if (this.bytesRemaining != -1) {
                        exchange.source.readUtf8Line();
                    }
                    try {
                        this.bytesRemaining = exchange.source.readDecimalLong();
                        // Whatever follows the size on its line, once trimmed, must be empty or
                        // start with ';'. For example "5;x=1" leaves ";x=1" and is accepted, while
                        // "5 x" leaves "x" and throws.
                        String extensions = StringUtils.trim(exchange.source.readUtf8Line()).toString();
                        if (this.bytesRemaining < 0 || (extensions.length() > 0 && !StringsExt.startsWith(extensions, ";", false))) {
                            throw new ProtocolException("expected chunk size and optional extensions but was \"" + this.bytesRemaining + extensions + "\"");
                        }
                    } catch (NumberFormatException e) {
                        // A malformed size is reported as a ProtocolException that keeps the
                        // cause's message.
                        throw new ProtocolException(e.getMessage());
                    }
                    if (this.bytesRemaining == 0) {
                        this.hasMoreChunks = false;
                        // After the last chunk, the trailer is stored in exchange.request and then
                        // handed to HttpHeaders.receiveHeaders together with the cookie jar.
                        this.exchange.request = this.exchange.reader.readRequest();
                        Address address = this.exchange.address;
                        PadHelper cookieJar = address.cookieJar;
                        Request request = this.exchange.request;
                        HttpHeaders.receiveHeaders(cookieJar, this.trailers, request);
                        finishResponse();
                    }
                    if (!this.hasMoreChunks) {
                        return -1;
                    }
                }
                // Reads at most byteCount bytes and never past the end of the current chunk.
                long read = super.read(Math.min(byteCount, this.bytesRemaining), sink);
                if (read != -1) {
                    this.bytesRemaining -= read;
                    return read;
                }
                // A -1 here means the stream ended before the announced chunk size was delivered.
                // The connection is marked failed and the response is finished before the
                // exception is thrown.
                this.exchange.connection.markFailed();
                ProtocolException protocolException = new ProtocolException("unexpected end of stream");
                finishResponse();
                throw protocolException;
            }
            // A read after close() is refused through Preconditions.throwIllegalStateMessage.
            Preconditions.throwIllegalStateMessage("closed");
            return 0;
        } catch (Throwable thrown) {
            // Every Throwable, checked IOException included, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        if (!closed) {
            if (this.hasMoreChunks) {
                byte[] bytes = BitMasks.BYTES;
                int timeoutMillis = 100;
                boolean discarded = false;
                try {
                    // lets the handler below compile whether or not the callee declares IOException
                    if (false) {
                        throw new IOException();
                    }
                    // Tries to skip the rest of the body within the limit of 100 held in
                    // timeoutMillis.
                    discarded = BitMasks.discard(this, timeoutMillis);
                } catch (IOException e) {
                }
                // If discarding fails, by a false result or by an IOException, the connection is
                // marked failed and the response is finished.
                if (!discarded) {
                    this.exchange.connection.markFailed();
                    finishResponse();
                }
            }
            // Set even when discarding failed, so a second close() does nothing and any later
            // read() is refused.
            closed = true;
        }
    }

    // rethrows checked exceptions that the overridden signature does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
