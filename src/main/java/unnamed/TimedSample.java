/*
 * Immutable pairing of a timestamp with a ByteSink, exposed through TimedItem's getTimestamp and
 * getSource.
 */
package unnamed;

public final class TimedSample extends TimedItem {
    public final long timestamp;
    public final ByteSink value;

    public TimedSample(long timestamp, ByteSink value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final cb getSource() {
        return this.value;
    }
}
