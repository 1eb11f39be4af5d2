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
            // Always asks for 8192 bytes, whatever byteCount is.
            long read = super.b(8192L, sink);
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
