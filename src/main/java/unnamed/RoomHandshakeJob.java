/*
 * Parses the room text into lines and scans them for the first envelope whose type is "handshake";
 * other lines and other envelope types are passed over. The shared claim flag makes the refusal
 * happen only once, and once it is set the connection is removed from the host's
 * pendingConnections, sent a busy frame and closed. invoke builds a fresh instance through create,
 * runs it synchronously and returns Unit.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.protocol.CameraShareProtocol;

import okhttp3.WebSocket;

/**
 * Reads what another requester sends into its room while the camera is busy, and answers its
 * handshake with "busy".
 */
public final class RoomHandshakeJob extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String roomText;
    public final WebSocket connection;
    /**
     * Shared BooleanRef; once any holder sets it, later handshakes bring no further reply.
     */
    public final Ref.BooleanRef claim;
    public final CameraShareHost host;

    public RoomHandshakeJob(String str, WebSocket activeSession, Ref.BooleanRef connectionState, CameraShareHost cameraShareHost, Continuation continuation) {
        super(2, continuation);
        this.roomText = str;
        this.connection = activeSession;
        this.claim = connectionState;
        this.host = cameraShareHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        List<CameraShareProtocol.RoomLine> parseRoomText = CameraShareProtocol.INSTANCE.parseRoomText(this.roomText);
        boolean z = false;
        // An empty list of lines ends the job at once.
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
                Ref.BooleanRef claim = this.claim;
                if (!claim.element) {
                    claim.element = true;
                    Set connections = this.host.pendingConnections;
                    WebSocket connection = this.connection;
                    connections.remove(connection);
                    // Send and close failures are swallowed separately, so a failed send still
                    // lets close run.
                    try {
                        connection.send(CameraShareProtocol.INSTANCE.frame("busy", "Another device is already connected"));
                    } catch (Throwable ignored) {}
                    try {
                        // Status 1000 is the WebSocket normal-closure code, sent with the reason
                        // "busy".
                        connection.close(1000, "busy");
                    } catch (Throwable ignored) {}
                }
                // Scanning stops at the first handshake, whether or not this job claimed it.
                break;
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RoomHandshakeJob(this.roomText, this.connection, this.claim, this.host, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        ((RoomHandshakeJob) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }
}
