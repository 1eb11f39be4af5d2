package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.protocol.HandshakeMessage
import net.obvolia.anydisplay.protocol.MessageEnvelope
import okhttp3.WebSocket

/**
 * The viewer's handshake sends in a relay room (SignalingSocketListener). Once the room opened,
 * the handshake goes out 500 ms later unless the relay's "ready" sent it first; after the relay's
 * peer_unavailable it is written again 1.5 s later, and [flag] (the retry in progress) is cleared.
 */
class HandshakeRetryJob private constructor(
    private val retry: Boolean,
    private val flag: AtomicBoolean,
    private val room: SignalingClient,
    private val session: WebSocket,
    private val handshake: HandshakeMessage,
) : suspend (CoroutineScope) -> Unit {
    constructor(retryInProgress: AtomicBoolean, room: SignalingClient, session: WebSocket, handshake: HandshakeMessage, completion: Continuation<*>?) :
        this(true, retryInProgress, room, session, handshake)

    constructor(room: SignalingClient, session: WebSocket, sent: AtomicBoolean, handshake: HandshakeMessage, completion: Continuation<*>?) :
        this(false, sent, room, session, handshake)

    override suspend fun invoke(scope: CoroutineScope) {
        delay(if (retry) 1500L else 500L)
        // A retry clears its flag even when the resend is skipped.
        if (retry) flag.set(false)
        if (!room.connected || room.output !== session) return
        if (!retry) {
            SignalingClient.sendHandshakeOnce(flag, handshake, session)
        } else if (!room.configReceived) {
            session.send(MessageEnvelope("handshake", handshake.toJson()).toJson() + "\n")
        }
    }
}
