package unnamed;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function2;

/**
 * State of one direct UDP video stream from the host's video port ("native-direct"): the socket
 * UdpVideoReceiver opens, the fragment parser, where whole frames go, and the counters that
 * pollStats reports back to the host as "STAT {json}".
 */
public final class StatsCollector {
    public final String host;
    public final int port;
    public final RtpDepacketizer parser;
    // Gets each complete frame and whether it is a key frame.
    public final Function2<? super byte[], ? super Boolean, ?> listener;
    public volatile InetAddress address;
    public volatile DatagramSocket socket;
    // Datagrams received, frames completed, frames dropped as lost, fragments rebuilt from parity.
    public final AtomicLong receivedCount = new AtomicLong();
    public final AtomicLong frameCount = new AtomicLong();
    public final AtomicLong lostCount = new AtomicLong();
    public final AtomicLong recoveredCount = new AtomicLong();
    // The same counters under the names their writers use: ActionRouter kind 8 counts a loss,
    // CallbackDispatcher kind 6 a fragment rebuilt from parity.
    public final AtomicLong lossCount = this.lostCount;
    public final AtomicLong counter = this.recoveredCount;
    // Time of the last key-frame request ("PLI"), and the frame count and time of the last report.
    public volatile long lastPliTime;
    public volatile long lastFrameCount;
    public volatile long lastReportAt = System.currentTimeMillis();

    public StatsCollector(String host, int port, RtpDepacketizer parser, Function2<? super byte[], ? super Boolean, ?> listener) {
        this.host = host;
        this.port = port;
        this.parser = parser;
        this.listener = listener;
    }
}
