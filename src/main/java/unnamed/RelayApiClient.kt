package unnamed

import android.content.Context
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URLEncoder
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * 릴레이 서버 HTTP / WebSocket 클라이언트.
 * 요청마다 [scope] 로 토큰을 받아 요청을 만들고, 401 이면 [scope] 를 true 로 다시 호출해 1회 재시도한다.
 */
class RelayApiClient(
    context: Context,
    val scope: suspend (Boolean) -> Any,
) {
    val baseUrl = "https://relay.example"
    val httpClient: HttpClientWrapper = HttpClientWrapper()
    // android_id 를 그대로 쓰고, 없거나 비어 있으면 "android-unknown" 을 쓴다.
    val deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        ?.takeIf { it.isNotBlank() }
        ?: "android-unknown"

    /**
     * lazy runs FlushTask once, on the first fetchRoomSecret call, and reuses that client
     * afterwards.
     */
    val clientProvider: Lazy<HttpClientWrapper> = lazy(FlushTask(this, 5))

    companion object {
        suspend fun executeCall(client: HttpClientWrapper, request: HttpRequest): Response =
            suspendCancellableCoroutine { cont ->
                val wrapper = Request2(client, request, false)
                // The handler is registered before enqueue, so it receives the wrapper even if
                // cancellation comes first.
                cont.invokeOnCancellation(CloseOnErrorHandler(wrapper))
                wrapper.enqueue(DispatchAdapter(cont, 3))
            }
    }

    /**
     * This makes at most two calls. The second response is returned whatever its code, another 401
     * included.
     */
    suspend fun fetchWithRefresh(client: HttpClientWrapper, callback: ConnectionCallback): Response {
        val first = scope(false)
        val res = executeCall(client, callback.requestFor(first))
        if (res.code != HttpURLConnection.HTTP_UNAUTHORIZED) return res
        // 401 이면 응답을 닫고 강제 갱신(true)으로 받은 토큰으로 1회 재시도한다.
        res.close()
        val refreshed = scope(true)
        return executeCall(client, callback.requestFor(refreshed))
    }

    /** 호스트 역할로 방 WebSocket 을 연다. */
    fun openWebSocket(roomId: String, secret: String, listener: ActivityUtils): ActiveSession {
        // roomId and secret are URL-encoded so characters such as & or = cannot break the query.
        // For example, "a b&c" becomes "a+b%26c".
        val baseWsUrl = "${baseUrl.normalizeBaseUrl()}/v1/rooms/${URLEncoder.encode(roomId, "UTF-8")}/ws?role=host&secret=${URLEncoder.encode(secret, "UTF-8")}"
        val req = AuthorizationServiceConfig()
        req.setUrl(baseWsUrl)
        val finalReq = req.build()
        return httpClient.openSocket(finalReq, listener)
    }

    suspend fun fetchRoomSecret(): String? {
        val res = fetchWithRefresh(clientProvider.value, ActionRouter(this, 4))
        return res.use { r ->
            if (r.code == HttpURLConnection.HTTP_NO_CONTENT) {
                null
            } else {
                // Any code outside 200..299 throws "connect_http_<code>".
                if (r.code !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                    throw IllegalStateException("connect_http_${r.code}")
                }
                r.body?.string()
            }
        }
    }

    suspend fun postJson(path: String, token: String, payload: String): JSONObject {
        val res = fetchWithRefresh(httpClient, ConnectCallback(this, path, token, payload, 0))
        return res.use { r ->
            val raw = r.body?.string() ?: ""
            if (r.code !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                throw IllegalStateException("connect_http_${r.code}")
            }
            JSONObject(raw)
        }
    }

    suspend fun postVoid(path: String, token: String, payload: String) {
        val res = fetchWithRefresh(httpClient, ConnectCallback(this, path, token, payload, 1))
        // The body is ignored, and use closes the response.
        res.use { r ->
            if (r.code !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                throw IllegalStateException("connect_http_${r.code}")
            }
        }
    }
}
