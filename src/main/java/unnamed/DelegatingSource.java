/*
 * Wraps the exchange's source so reads pass straight through, while an I/O failure stops new
 * exchanges on the connection and finishes this source. Finishing detaches the forwarded timeout
 * and moves the exchange from state 5 to state 6.
 */
package unnamed;

import java.io.IOException;

public abstract class DelegatingSource implements Source {
    public boolean closed;
    public final Exchange connection;

    public final ForwardingTimeout forwardingTimeout;

    public DelegatingSource(Exchange connection) {
        this.connection = connection;
        // Reads see the underlying source's timeout through this forwarder until finishSource
        // swaps it out.
        this.forwardingTimeout = new ForwardingTimeout(connection.source.timeout());
    }

    @Override
    public Timeout timeout() {
        return forwardingTimeout;
    }

    @Override
    public long read(long sinkByteCount, Buffer2 sink) {
        Exchange connection = this.connection;
        try {
            return connection.source.read(sinkByteCount, sink);
        } catch (Exception e) {
            // only I/O failures finish the source; the exception is rethrown unchanged
            if (e instanceof IOException) {
                connection.realConnection.noNewExchanges();
                finishSource();
            }
            throw e;
        }
    }

    public final void finishSource() {
        Exchange connection = this.connection;
        // Repeat calls do nothing once the state is 6, and any state other than 5 or 6 throws.
        if (connection.state == 6) return;
        if (connection.state != 5) {
            throw new IllegalStateException("state: " + ((int) connection.state));
        }
        ForwardingTimeout forwardingTimeout = this.forwardingTimeout;
        Timeout timeout = forwardingTimeout.delegate;
        forwardingTimeout.delegate = Timeout.NONE;
        timeout.clearDeadline();
        timeout.clearTimeout();
        connection.state = 6;
    }
}
