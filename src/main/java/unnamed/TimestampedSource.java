/*
 * Body reader that returns a fixed value as its content length and serves reads from the given
 * source buffer.
 */
package unnamed;

public final class TimestampedSource extends BodyReader {
    public final long timestamp;
    public final SourceBuffer source;

    public TimestampedSource(long pts, SourceBuffer source) {
        this.timestamp = pts;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        // The timestamp passed to the constructor is reported as the length.
        return this.timestamp;
    }

    @Override
    public final BufferedSource source() {
        return this.source;
    }
}
