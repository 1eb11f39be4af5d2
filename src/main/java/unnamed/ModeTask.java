/*
 * Runs one queued job against a Transport, chosen by the action byte. Action 0 sends a frame for
 * the index and length, action 1 removes the index from the transport's pendingIds, and any other
 * value sends a code. Write failures go to transport.fail instead of escaping.
 */
package unnamed;

import java.io.IOException;

public final class ModeTask extends no0 {
    public final byte action;
    public final Transport owner;
    public final int index;
    public final int length;

    public ModeTask(String name, Transport transport, int index, int length, byte action) {
        super(name, true);
        this.action = action;
        this.owner = transport;
        this.index = index;
        this.length = length;
    }

    @Override
    public final long a() {
        // Every branch returns -1L whatever the outcome.
        switch (this.action) {
            case 0:
                Transport transport = this.owner;
                int streamIndex = this.index;
                int streamLength = this.length;
                try {
                    transport.writer.sendFrame(streamIndex, streamLength, true);
                    return -1L;
                } catch (IOException e) {
                    transport.fail(2, 2, e);
                    return -1L;
                }
            case 1:
                // Throws NullPointerException if the transport has no observer, before pendingIds
                // is touched.
                this.owner.observer.getClass();
                // Locks on the Transport itself, so the removal is serialized with any other code
                // synchronized on that transport.
                synchronized (this.owner) {
                    this.owner.pendingIds.remove(this.index);
                }
                return -1L;
            default:
                Transport otherTransport = this.owner;
                try {
                    otherTransport.writer.sendCode(this.index, this.length);
                } catch (IOException e) {
                    otherTransport.fail(2, 2, e);
                }
                return -1L;
        }
    }
}
