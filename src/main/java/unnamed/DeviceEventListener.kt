package unnamed

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Listener of the relay's device-events WebSocket (ConnectionTask kind 8): each event frame calls
 * [onEvent] (the caller reloads its device list); [onClosed] gets the socket once it has closed or
 * failed. [token] is the bearer token fetched when the socket was opened; it goes to the relay
 * in the socket's first frame.
 */
class DeviceEventListener(
    val token: Any?,
    val onEvent: () -> Any?,
    val onClosed: (WebSocket) -> Any?,
) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        webSocket.send(JSONObject().put("type", "auth").put("token", token).toString())
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        onEvent()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(code, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        onClosed(webSocket)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        onClosed(webSocket)
    }
}
