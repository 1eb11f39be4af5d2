package unnamed

import android.content.Context
import android.provider.Settings
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * 릴레이 서버 HTTP / WebSocket 클라이언트.
 * 요청마다 [scope] 로 토큰을 받아 요청을 만들고, 401 이면 [scope] 를 true 로 다시 호출해 1회 재시도한다.
 */
class RelayApiClient(
    context: Context,
    val scope: suspend (Boolean) -> Any,
) {
    // The system property anydisplay.relay.base points the client at another relay.
    val baseUrl: String = System.getProperty("anydisplay.relay.base") ?: "https://relay.example"
    val httpClient: OkHttpClient = OkHttpClient()
    // android_id 를 그대로 쓰고, 없거나 비어 있으면 "android-unknown" 을 쓴다.
    val deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        ?.takeIf { it.isNotBlank() }
        ?: "android-unknown"

    /**
     * lazy builds this client once, on the first fetchRoomSecret call, and reuses it afterwards.
     * The /requests long poll gets up to 90 s a call.
     */
    val clientProvider: Lazy<OkHttpClient> = lazy {
        httpClient.newBuilder().callTimeout(90L, TimeUnit.SECONDS).build()
    }

    companion object {
        suspend fun executeCall(client: OkHttpClient, request: Request): Response =
            suspendCancellableCoroutine { cont ->
                val wrapper = client.newCall(request)
                // The handler is registered before enqueue, so it receives the wrapper even if
                // cancellation comes first.
                cont.invokeOnCancellation(CloseOnErrorHandler(wrapper))
                wrapper.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)

                    override fun onResponse(call: Call, response: Response) = cont.resume(response)
                })
            }
    }

    /**
     * This makes at most two calls. The second response is returned whatever its code, another 401
     * included.
     */
    suspend fun fetchWithRefresh(client: OkHttpClient, requestFor: (String) -> Request): Response {
        val first = scope(false) as String
        val res = executeCall(client, requestFor(first))
        if (res.code != HttpURLConnection.HTTP_UNAUTHORIZED) return res
        // 401 이면 응답을 닫고 강제 갱신(true)으로 받은 토큰으로 1회 재시도한다.
        res.close()
        val refreshed = scope(true) as String
        return executeCall(client, requestFor(refreshed))
    }

    /** 호스트 역할로 방 WebSocket 을 연다. */
    fun openWebSocket(roomId: String, secret: String, listener: WebSocketListener): WebSocket {
        // roomId and secret are URL-encoded so characters such as & or = cannot break the query.
        // For example, "a b&c" becomes "a+b%26c".
        val baseWsUrl = roomUrl(roomId, secret, "host")
        val req = Request.Builder()
        req.url(baseWsUrl)
        val finalReq = req.build()
        return httpClient.newWebSocket(finalReq, listener)
    }

    /** The room WebSocket URL for [role], host or viewer. */
    fun roomUrl(roomId: String, secret: String, role: String): String =
        "${baseUrl.trimEnd('/')}/v1/rooms/${URLEncoder.encode(roomId, "UTF-8")}/ws?role=$role&secret=${URLEncoder.encode(secret, "UTF-8")}"

    /** Joins the room as its viewer. */
    fun openViewerWebSocket(roomId: String, secret: String, listener: WebSocketListener): WebSocket =
        httpClient.newWebSocket(Request.Builder().url(roomUrl(roomId, secret, "viewer")).build(), listener)

    suspend fun fetchRoomSecret(): String? {
        // Long poll for a connect request to this device; 204 means none came.
        val res = fetchWithRefresh(clientProvider.value) { token ->
            val request = Request.Builder()
            request.url(StringBuilder(baseUrl).append("/v1/devices/").append(deviceId).append("/requests?product=anydisplay").toString())
            request.header("Authorization", "Bearer ".plus(token))
            request.header("Accept", "application/json")
            request.build()
        }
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

    /** Sends [payload] (JSON, or none) to [path] with [method] and returns the JSON answer. */
    suspend fun executeCall(path: String, method: String, payload: String?): JSONObject {
        val res = fetchWithRefresh(httpClient) { authorizedRequest(it, path, method, payload) }
        return res.use { r ->
            val raw = r.body?.string() ?: ""
            if (r.code !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                throw IllegalStateException("connect_http_${r.code}")
            }
            JSONObject(raw)
        }
    }

    suspend fun sendRequest(path: String, method: String, payload: String?) {
        val res = fetchWithRefresh(httpClient) { authorizedRequest(it, path, method, payload) }
        // The body is ignored, and use closes the response.
        res.use { r ->
            if (r.code !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                throw IllegalStateException("connect_http_${r.code}")
            }
        }
    }

    // A relay call under the bearer token; path starts with "/" and holds the query.
    private fun authorizedRequest(token: String, path: String, method: String, payload: String?): Request {
        val request = Request.Builder()
        request.url(baseUrl.trimEnd('/') + path)
        request.header("Authorization", "Bearer $token")
        request.header("Accept", "application/json")
        request.method(method, payload?.toRequestBody("application/json; charset=utf-8".toMediaType()))
        return request.build()
    }
}
