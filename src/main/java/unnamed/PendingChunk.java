package unnamed;

/**
 * One frame the UDP viewer is reassembling: its sequence number, how many chunks it has and has
 * received, whether it is a key frame (last), its chunks by index and their total length, and
 * when a chunk of it last arrived.
 */
public final class PendingChunk {
    public final long sequence;
    public final int expected;
    public final boolean last;
    public final byte[][] chunks;
    public int received;
    public int totalLength;
    public long lastSeen;

    public PendingChunk(long sequence, int expected, boolean last, long lastSeen) {
        this.sequence = sequence;
        this.expected = expected;
        this.last = last;
        this.chunks = new byte[expected][];
        this.lastSeen = lastSeen;
    }
}
