package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A TurnClient request waiting for its answer: the encoded message (header), when it was last
 * sent (sequence), the integrity key it was signed with (payload, or null), the callback, and how
 * often it has been resent.
 */
public final class PendingPacket {
    public final byte[] header;
    public long sequence;
    public final byte[] payload;
    public final Function1 sender;
    public int retries;

    public PendingPacket(byte[] header, long sequence, byte[] payload, Function1 sender) {
        this.header = header;
        this.sequence = sequence;
        this.payload = payload;
        this.sender = sender;
    }
}
