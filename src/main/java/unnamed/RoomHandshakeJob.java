package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.obvolia.anydisplay.protocol.CameraShareProtocol;

public final class RoomHandshakeJob extends ContinuationImpl2 implements Function2 {
    public final String roomText;
    public final ActiveSession connection;
    public final ConnectionState claim;
    public final CameraShareHost host;

    public RoomHandshakeJob(String str, ActiveSession activeSession, ConnectionState connectionState, CameraShareHost cameraShareHost, Continuation continuation) {
        super(continuation);
        this.roomText = str;
        this.connection = activeSession;
        this.claim = connectionState;
        this.host = cameraShareHost;
    }

    /**
     * Scans parsed room lines for the first handshake envelope. An empty list ends the job, and
     * lines after the first handshake are never examined.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwOnFailure(obj);
        List<CameraShareProtocol.RoomLine> parseRoomText = CameraShareProtocol.INSTANCE.parseRoomText(this.roomText);
        boolean z = false;
        if (parseRoomText != null && parseRoomText.isEmpty()) {
            z = true;
        }
        if (z) {
            return Unit.INSTANCE;
        }
        Iterator<CameraShareProtocol.RoomLine> it = parseRoomText.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            CameraShareProtocol.RoomLine roomLine = it.next();
            if ((roomLine instanceof CameraShareProtocol.RoomLine.Envelope) && Intrinsics.areEqual(((CameraShareProtocol.RoomLine.Envelope) roomLine).getType(), "handshake")) {
                // On the first handshake, drop this connection and answer "busy".
                ConnectionState claim = this.claim;
                // The shared claim flag ensures the busy reply happens once, even when several
                // jobs see handshakes.
                if (!claim.handled) {
                    claim.handled = true;
                    Set connections = this.host.connections;
                    ActiveSession connection = this.connection;
                    // Removed from the host's set first, so the set drops it whatever the send or
                    // close does.
                    connections.remove(connection);
                    try {
                        // Send and close failures are swallowed; 1000 is the WebSocket
                        // normal-closure code.
                        connection.send(CameraShareProtocol.INSTANCE.frame("busy", "Another device is already connected"));
                    } catch (Throwable ignored) {}
                    try {
                        connection.close(1000, "busy");
                    } catch (Throwable ignored) {}
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new RoomHandshakeJob(this.roomText, this.connection, this.claim, this.host, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((RoomHandshakeJob) create((Continuation) p2, (CoroutineScope) p1)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }
}
