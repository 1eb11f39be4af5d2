// File-private handshake resends of another version of SignalingClient's relay room (ActiveSession,
// isClosed, sendHandshake): nothing can call them.
// Kept out of the build (not-built.txt).
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.protocol.HandshakeMessage
import net.obvolia.anydisplay.protocol.MessageEnvelope

private suspend fun retryHandshakeAfterDelay(
    room: SignalingClient,
    session: ActiveSession,
    connected: AtomicBoolean,
    handshake: HandshakeMessage,
) {
    delay(1500)
    // The flag is cleared even when the resend is skipped.
    connected.set(false)
    // Skip if the room has moved to another session or closed.
    if (!room.connected || room.output !== session || room.isClosed) return
    session.write(MessageEnvelope("handshake", handshake.toJson()).toJson() + "\n")
}

private suspend fun resendHandshakeAfterDelay(
    room: SignalingClient,
    session: ActiveSession,
    connected: AtomicBoolean,
    handshake: HandshakeMessage,
) {
    delay(500)
    // Resend only while this session is still the room's output.
    if (room.connected && room.output === session) {
        SignalingClient.sendHandshake(connected, handshake, session)
    }
}
