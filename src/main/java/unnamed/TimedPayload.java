/*
 * Pairs a byte array, kept as passed without copying, with a timestamp.
 */
package unnamed;

public final class TimedPayload {
    public final byte[] data;
    public final long timestamp;

    public TimedPayload(long timestamp, byte[] data) {
        this.data = data;
        this.timestamp = timestamp;
    }
}
