package unnamed;

/**
 * One XOR parity block of a frame: it covers fragments start to start + count - 1, and size is
 * the length of the frame's last fragment when the block covers it.
 */
public final class ParityPacket {
    public final int start;
    public final int count;
    public final int size;
    public final byte[] data;

    public ParityPacket(int start, int count, int size, byte[] data) {
        this.start = start;
        this.count = count;
        this.size = size;
        this.data = data;
    }
}
