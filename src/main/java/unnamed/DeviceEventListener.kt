package unnamed

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Listener of the relay's device-events WebSocket (ConnectionTask kind 8): each text frame goes to
 * [onEvent]; [onState] hears true when the socket opens and false when it closes or fails.
 * [token] is the bearer token fetched when the socket was opened.
 */
class DeviceEventListener(
    val token: Any?,
    val onEvent: (String) -> Any?,
    val onState: (Boolean) -> Any?,
) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        onState(true)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        onEvent(text)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(code, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        onState(false)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        onState(false)
    }
}
