package unnamed;

/**
 * A one-way delay sample of the UDP viewer: when the chunk arrived and its arrival minus capture
 * time, both in milliseconds.
 */
public final class SampleRecord {
    public final long timestampMs;
    public final long delayMs;

    public SampleRecord(long timestampMs, long delayMs) {
        this.timestampMs = timestampMs;
        this.delayMs = delayMs;
    }
}
