package unnamed

import kotlinx.coroutines.delay
import net.obvolia.anydisplay.protocol.MessageEnvelope
import okhttp3.WebSocket

/**
 * Keep-alive of a relay room after its config (ConnectionTask kind 9): a "ping" envelope with the
 * time every [intervalMs] while [webSocket] is still the client's room socket, as CameraShareHost
 * pings its viewers.
 */
class RepeatSendTask(
    val client: SignalingClient,
    val webSocket: WebSocket,
    val intervalMs: Long,
) {
    suspend fun run() {
        while (client.connected && client.output === webSocket) {
            webSocket.send(MessageEnvelope("ping", System.currentTimeMillis().toString()).toJson() + "\n")
            delay(intervalMs)
        }
    }
}
