/*
 * Base for a response body whose bytes come from a BufferedSource supplied by the subclass.
 * string() reads the whole source as text using the charset taken from contentType(), and close()
 * releases the same source.
 */
package unnamed;

import java.io.Closeable;
import java.nio.charset.Charset;

public abstract class BodyReader implements Closeable
{
    /**
     * The default of null sends string() to UTF-8.
     */
    public MediaType contentType() {
        return null;
    }

    public abstract long contentLength();

    public abstract BufferedSource source();

    @Override
    public final void close() {
        Util.closeQuietly(this.source());
    }

    public final String string() {
        try {
            final BufferedSource source = this.source();
            final String v;
            try {
                final MediaType contentType = this.contentType();
                Charset a;
                // A missing content type, or one that yields no charset, falls back to UTF-8. That
                // charset is then passed through readBomAsCharset along with the source.
                if (contentType == null || (a = contentType.charset(Charsets.UTF_8)) == null) {
                    a = Charsets.UTF_8;
                }
                v = source.readString(Util.readBomAsCharset(source, a));
            } catch (Throwable t) {
                // On failure, closeFinally closes the source with the original throwable before it
                // propagates.
                try {
                    throw t;
                } finally {
                    ResultUtils.closeFinally(source, t);
                }
            }
            source.close();
            return v;
        } catch (Throwable t) {
            // Whatever was thrown is rethrown unchanged, with no wrapper.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
