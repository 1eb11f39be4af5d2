/*
 * Mutable holder of packet bytes, key, header and timestamp; the constructor does not set size, so
 * it starts at 0.
 */
package unnamed;

public final class Packet {
    public final byte[] data;
    public long timestamp;
    public final byte[] key;
    public final PacketHeader header;
    public int size;

    public Packet(byte[] data, long timestamp, byte[] key, PacketHeader header) {
        this.data = data;
        this.timestamp = timestamp;
        this.key = key;
        this.header = header;
    }
}
