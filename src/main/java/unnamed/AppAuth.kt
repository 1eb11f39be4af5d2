package unnamed

import android.util.Log
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The blocking HTTP calls of the sign-in code (AuthManager runs them on Dispatchers.IO), on
 * AuthManager.AUTH_SERVICE and the server settings beside it.
 */
object AppAuth {

    /**
     * Revokes a refresh token at the OIDC server (RFC 7009), as the client the token was issued
     * to. True when the server took it; sign-out goes on either way, so a network failure gives
     * false.
     */
    fun revokeToken(authManager: AuthManager, refreshToken: String): Boolean {
        val form = FormBody.Builder().add("token", refreshToken).add("token_type_hint", "refresh_token")
        authManager.authState.lastTokenResponse?.request?.clientId?.let { form.add("client_id", it) }
        val request = Request.Builder()
            .url(AuthManager.AUTH_BASE + "/realms/app/protocol/openid-connect/revoke")
            .post(form.build())
            .build()
        return runCatching {
            AuthManager.AUTH_SERVICE.value.newCall(request).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * The account's licence: GET /api/v1/licenses/account, any other method its /bind endpoint.
     * A refusal gives null and logs the server's message, or "http_<status>" without one.
     */
    fun fetchLicense(method: String, token: String): AuthSettings? {
        val path = if (method == "GET") "/api/v1/licenses/account" else "/api/v1/licenses/account/bind"
        val request = Request.Builder().url(AuthManager.LICENSE_BASE + path)
            .method(method, if (method == "GET") null else ByteArray(0).toRequestBody())
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .build()
        val (status, text) = AuthManager.AUTH_SERVICE.value.newCall(request).execute().use {
            it.code to it.body!!.string()
        }
        // A 2xx body that is not a JSON object throws rather than giving null.
        if (status in 200..299) return AuthSettings.fromJson(JSONObject(text))
        val message = runCatching { JSONObject(text).optString("message") }.getOrNull()?.ifBlank { null }
        Log.w("AuthManager", message ?: "http_$status")
        return null
    }

}
