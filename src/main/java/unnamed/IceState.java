package unnamed;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The viewer end of one native-video UDP session (NativeVideoSession.configure). Its receive
 * thread (DispatchRunnable kind 25) opens the socket, gathers candidates, sends them through
 * candidateSender, hole-punches with a WebRtcViewerSession and copies that session's figures here
 * every 10 ms for the stats overlay.
 */
public final class IceState {
    // The 32-byte session key and the host's session id.
    public final byte[] key;
    public final String session;
    // Sends our candidates to the host ("native-udp" signaling).
    public final Function1<? super List<IceCandidate2>, ?> candidateSender;
    // Gets each reassembled frame and whether it is a key frame.
    public final Function2<byte[], Boolean, Unit> frameSink;
    // Gets the host's other messages on the path.
    public final Function1<? super byte[], ?> messageSink;
    // Our own TURN server, or null.
    public final TurnCreds turn;

    public volatile boolean closed;
    public volatile DatagramSocket socket;
    public volatile TurnClient turnClient;
    public Thread receiveThread;
    // Candidate batches from the host, applied by the receive thread.
    public final ConcurrentLinkedQueue<List<IceCandidate2>> remoteCandidates = new ConcurrentLinkedQueue<>();
    // Packets to send on the path, sent by the receive thread.
    public final ConcurrentLinkedQueue<byte[]> pendingSends = new ConcurrentLinkedQueue<>();

    // Copied from the viewer session: round trip, delay estimate, loss, the path's candidate type,
    // whether a path was ever found, and how long the path has been quiet.
    public volatile double rttMs;
    public volatile int frameDelayMs;
    public volatile double lossPercent;
    public volatile String candidateType;
    public volatile boolean connected;
    public volatile long idleMillis;
    // Cleared when hole punching failed before any path was found.
    public volatile boolean holePunchAllowed = true;

    public IceState(byte[] key, String session, Function1<? super List<IceCandidate2>, ?> candidateSender,
            Function2<byte[], Boolean, Unit> frameSink, Function1<? super byte[], ?> messageSink, TurnCreds turn) {
        this.key = key;
        this.session = session;
        this.candidateSender = candidateSender;
        this.frameSink = frameSink;
        this.messageSink = messageSink;
        this.turn = turn;
    }

    /**
     * Sends what is queued on the viewer's current path. Without a path the packets stay queued.
     */
    public final void flushPending(WebRtcViewerSession viewer, long now) {
        CandidatePair path = viewer.viewerPath;
        if (path == null) {
            return;
        }
        byte[] packet;
        while ((packet = this.pendingSends.poll()) != null) {
            viewer.sendTo(packet, path);
            viewer.sentBytes += packet.length;
        }
    }

    /**
     * The receive thread sees the flag within its 10 ms socket timeout, then closes the socket and
     * the TURN client.
     */
    public final void close() {
        this.closed = true;
        this.remoteCandidates.clear();
        this.pendingSends.clear();
    }

    /**
     * Still looking for a path: not closed and hole punching not given up. While this holds, an
     * ICE failure of the WebRTC session waits for the UDP path (IceTimeoutWatcher).
     */
    public final boolean getChecking() {
        return !this.closed && this.holePunchAllowed;
    }

    /** The path can still carry the video after WebRTC failed: same test as getChecking. */
    public final boolean getCanRetry() {
        return getChecking();
    }
}
