package unnamed;

/**
 * Source without a known length: reads until the end of the stream and completes the body once at EOF.
 */
public final class EofTrackingSource extends AbstractSource {
    public boolean exhausted;

    @Override
    public final long b(long byteCount, Buffer2 sink) {
        if (!this.closed) {
            if (this.exhausted) {
                return -1L;
            }
            // Asks for no more than byteCount bytes.
            long read = super.b(byteCount, sink);
            if (read == -1L) {
                this.exhausted = true;
                // g() runs once: here at EOF, or in close() if EOF was never reached.
                g();
                return -1L;
            }
            return read;
        }
        // Reading after close() is an illegal state.
        Preconditions.throwIllegalStateMessage("closed");
        return 0L;
    }

    @Override
    public final void close() {
        if (!closed) {
            if (!this.exhausted) {
                g();
            }
            closed = true;
        }
    }

    public EofTrackingSource(wy codec) {
        super(codec);
    }
}
