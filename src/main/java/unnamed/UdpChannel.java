package unnamed;

import java.net.DatagramSocket;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class UdpChannel {
    public final byte[] buffer;
    // Our own TURN server, or null.
    public final TurnCreds helper;
    public final int maxPacketSize;
    public final int port;
    public final SessionEventHandler decoder;
    public final SessionEventHandler encoder;
    public final ConcurrentLinkedQueue errors;
    public volatile boolean paused;
    public volatile TurnClient listener;
    public final ConcurrentLinkedQueue logs;
    public final SessionEventHandler onPacket;
    public final SessionEventHandler onStatus;
    public final ConcurrentLinkedQueue pendingIn;
    public final ConcurrentLinkedQueue pendingOut;
    public volatile boolean running;
    public volatile boolean stopped;
    public Thread thread;
    public volatile DatagramSocket socket;
    /**
     * Volatile fields make writes from one thread visible to readers on others.
     */
    public volatile Integer currentPort;
    // A new target bitrate for the host loop's rate controller (camera-quality); the loop takes and
    // clears it (the loop, DispatchRunnable kind 24, is kept out).
    public volatile Integer lastId;

    public UdpChannel(byte[] buffer, String host, int port, int maxPacketSize, SessionEventHandler encoder, SessionEventHandler decoder, SessionEventHandler onPacket, TurnCreds helper, SessionEventHandler onStatus) {
        this.buffer = buffer;
        this.port = port;
        this.maxPacketSize = maxPacketSize;
        this.encoder = encoder;
        this.decoder = decoder;
        this.onPacket = onPacket;
        this.helper = helper;
        this.onStatus = onStatus;
        // Concurrent queues let one thread add while another drains, without locking.
        this.pendingIn = new ConcurrentLinkedQueue();
        this.pendingOut = new ConcurrentLinkedQueue();
        this.errors = new ConcurrentLinkedQueue();
        this.logs = new ConcurrentLinkedQueue();
        // The current port starts as the configured port.
        this.currentPort = port;
    }

    // Queues the log line only while the channel is not running.
    public final void enqueueLog(String message) {
        // Once running is true, log lines are dropped rather than queued.
        if (this.running) {
            return;
        }
        this.logs.add(message);
    }
}
