/*
 * Holds the signed-in account's AppAuth state, stores it encrypted with AES/GCM in preferences,
 * and runs token refresh, sign-out, account deletion, licence lookups and email sign-in steps.
 * Construction loads the stored state or falls back to a fresh AuthState against AUTH_CONFIG, and
 * changes persist only when saveState is called. fetchFreshToken is the usual first step:
 * exchangeRefreshToken, deleteAccount and fetchAccount take a token from it, then switch to
 * Dispatchers.IO for the blocking HTTP work. clearSession resets the state, wipes the stored
 * preferences and turns guest mode off; signOut, revokeRefreshToken and a successful deleteAccount
 * all end there.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.protocol.AccountIdentity
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Manages the AppAuth authorization state of the signed-in account. */
class AuthManager(context: Context) {
  /**
   * The application context is kept instead of the given one, which may be an Activity, because
   * the service and preferences below outlive any single screen.
   */
  @JvmField val context: Context = context.applicationContext
  /**
   * This one service serves every fresh-token call and is never recreated, so disconnectCustomTabs
   * ends its use for this manager.
   */
  @JvmField val authService: AuthorizationService = AuthorizationService(this.context, APP_AUTH_CONFIG)
  private val prefsStore: PrefsStore = PrefsStore(this.context)
  /**
   * Kotlin runs initializers in declaration order, and loadState reads prefsStore, so prefsStore
   * must stay declared above this line or it is still null here.
   */
  @JvmField var authState: AuthState = loadState()
  /** Provider of the sign-in in progress (signIn), kept until its code exchange ends. */
  @JvmField var pendingProvider: String? = null

  /**
   * The access token is fetched first, possibly refreshing it, and is then used as the bearer of
   * the blocking exchange on the IO dispatcher.
   */
  suspend fun exchangeRefreshToken(refreshToken: String): TokenResponse {
    val accessToken = fetchFreshToken(false)
    return withContext(Dispatchers.IO) { exchangeToken(refreshToken, accessToken) }
  }

  /**
   * Refresh-token grant for [refreshToken] at the token endpoint, as the client of the current
   * tokens and with the current access token as bearer. Outside 2xx throws "http_<status>".
   */
  private fun exchangeToken(refreshToken: String, accessToken: String): TokenResponse {
    // The client id comes from the last token response, so a manager that never received tokens
    // has no client to exchange for.
    val clientId = authState.lastTokenResponse?.request?.clientId
      ?: throw IllegalStateException("not_signed_in")
    val tokenRequest = TokenRequest.Builder(AUTH_CONFIG, clientId).setRefreshToken(refreshToken).build()
    // client_id is added to the form first, and the grant's own parameters from the TokenRequest
    // follow it.
    val form = FormBody.Builder().add("client_id", clientId)
    tokenRequest.requestParameters.forEach { (name, value) -> form.add(name, value) }
    val request = Request.Builder().url(AUTH_CONFIG.tokenEndpoint.toString())
      .post(form.build())
      .header("Authorization", "Bearer $accessToken")
      .header("Accept", "application/json")
      .build()
    // execute blocks, so this only runs inside the IO context set up by exchangeRefreshToken; use
    // closes the response on both the success and the throwing path.
    AUTH_SERVICE.value.newCall(request).execute().use { response ->
      if (!response.isSuccessful) throw IllegalStateException("http_${response.code}")
      // A body that is not a valid token response makes fromResponseJson or JSONObject throw, and
      // the error propagates to the caller.
      return TokenResponse.Builder(tokenRequest).fromResponseJson(JSONObject(response.body!!.string()))
        .build()
    }
  }

  /**
   * A fresh AuthState replaces the old one in memory. The clear then wipes every key in
   * prefsStore, including auth_state and its IV, and only the two provider keys are removed from
   * the other preferences file.
   */
  fun clearSession() {
    authState = AuthState(AUTH_CONFIG)
    prefsStore.prefs.edit().clear().apply()
    context.getSharedPreferences("keycloak_auth_preferences", Context.MODE_PRIVATE).edit()
      .remove("provider")
      .remove("pending_provider")
      .apply()
    disableGuestMode()
  }

  // The update check calls clearSession by this name.
  fun signOut() = clearSession()

  /** The account DELETE is BackgroundJob kind 8, run on the IO dispatcher; it gives the HTTP status. */
  @Suppress("UNCHECKED_CAST")
  private suspend fun deleteAccountStatus(token: String, email: String?): Int =
    withContext(Dispatchers.IO, BackgroundJob(token, email, null, 8.toByte()) as suspend CoroutineScope.() -> Int)

  /** Deletes the account; retries once with a forced token refresh when the server answers 401. */
  suspend fun deleteAccount() {
    val email = getEmail()
    val token = fetchFreshToken(false)
    // The first DELETE uses the cached token unless it already needs a refresh.
    var status = deleteAccountStatus(token, email)
    // A 401 triggers exactly one forced refresh and a second attempt. If that attempt is also 401,
    // the check below throws http_401.
    if (status == 401) {
      val refreshedToken = fetchFreshToken(true)
      status = deleteAccountStatus(refreshedToken, email)
    }
    // Any status outside 2xx fails here, e.g. 404 throws http_404 and the session is left intact.
    if (status !in 200..299) {
      throw IllegalStateException("http_$status")
    }
    // The local session is cleared only after the server confirmed the deletion.
    clearSession()
  }

  /**
   * The account's licence from the licence server, or null when the server refuses. GET reads it;
   * any other method goes to its /bind endpoint.
   */
  suspend fun fetchAccount(method: String): AuthSettings? {
    val token = fetchFreshToken(false)
    // The licence request is blocking, so it runs on IO with the token obtained above.
    return withContext(Dispatchers.IO) { AppAuth.fetchLicense(method, token) }
  }

  /**
   * One step of the email sign-in: login, register, verify-registration, forgot-password or
   * reset-password. A finished login or verify-registration signs in with the returned tokens.
   * Outside 2xx it throws the server's message, or "email_auth_failed" for a body that is not JSON.
   */
  suspend fun submitAccountDialog(email: String, password: String?, code: String?, step: String) {
    // Only the language part of the default locale is sent, e.g. "en" for English (US).
    val locale = Locale.getDefault().language
    // EmailAuthCoroutine is this block, as a suspend lambda object.
    @Suppress("UNCHECKED_CAST")
    withContext(
      Dispatchers.IO,
      EmailAuthCoroutine(email, locale, password, code, step, this, null) as suspend CoroutineScope.() -> Unit,
    )
  }

  /**
   * Disposing the service releases its custom tab binding, and fresh-token calls through this
   * manager cannot use it afterwards.
   */
  fun disconnectCustomTabs() { authService.dispose() }

  // CameraShareActivity and ConnectRoomAndLaunch call disconnectCustomTabs by these names.
  fun shutdown() = disconnectCustomTabs()

  fun close() = disconnectCustomTabs()

  /** Persists the authorization state encrypted with AES/GCM. */
  fun saveState() {
    // loadState hands this string to AuthState.jsonDeserialize, so these key names must match
    // what that reads.
    val secureState = JSONObject().apply {
      // The put helpers skip null values, so absent fields are left out of the JSON instead of
      // being written as null.
      putNullableString("refreshToken", authState.refreshToken)
      putNullableString("scope", authState.scope)
      authState.authorizationServiceConfiguration?.let { putNullableJson("config", it.toJson()) }
      authState.authorizationException?.let {
        putNullableJson("mAuthorizationException", it.toJson())
      }
      authState.lastAuthorizationResponse?.let {
        putNullableJson("lastAuthorizationResponse", it.jsonSerialize())
      }
      authState.lastTokenResponse?.let { response ->
        putNullableJson("mLastTokenResponse", JSONObject().apply {
          putNullableJson("request", JSONObject().apply {
            putNullableJson("configuration", response.request.configuration.toJson())
            putString("clientId", response.request.clientId)
            putNullableString("nonce", response.request.nonce)
            putString("grantType", response.request.grantType)
            putUri("redirectUri", response.request.redirectUri)
            putNullableString("scope", response.request.scope)
            putNullableString("authorizationCode", response.request.authorizationCode)
            putNullableString("refreshToken", response.request.refreshToken)
            putNullableString("codeVerifier", response.request.codeVerifier)
            putNullableJson(
              "additionalParameters",
              response.request.additionalParameters.toJsonMap()
            )
          })
          putNullableString("token_type", response.tokenType)
          putNullableString("access_token", response.accessToken)
          // accessTokenExpirationTime is an absolute time, so a restored token expires at the same
          // moment it would have without the restart.
          putNullableLong("expires_at", response.accessTokenExpirationTime)
          putNullableString("id_token", response.idToken)
          putNullableString("refresh_token", response.refreshToken)
          putNullableString("scope", response.scope)
          putNullableJson(
            "additionalParameters",
            response.additionalParameters.toJsonMap()
          )
        })
      }
      authState.lastRegistrationResponse?.let { registration ->
        putNullableJson("lastRegistrationResponse", JSONObject().apply {
          putNullableJson("request", JSONObject().apply {
            putJsonArray(
              "redirect_uris",
              JSONArray().apply {
                // Redirect URIs are stored as strings, so they have to be parsed back as Uri when
                // restored.
                registration.request.redirectUris.forEach { put(it.toString()) }
              }
            )
            // application_type is always written as native, whatever the request held.
            putString("application_type", "native")
            registration.request.responseTypes?.let { responseTypes ->
              putJsonArray("response_types", JSONArray().apply {
                responseTypes.forEach { responseType -> put(responseType) }
              })
            }
            registration.request.grantTypes?.let { grantTypes ->
              putJsonArray("grant_types", JSONArray().apply {
                grantTypes.forEach { grantType -> put(grantType) }
              })
            }
            putNullableString("subject_type", registration.request.subjectType)
            putUri("jwks_uri", registration.request.jwksUri)
            registration.request.jwks?.let { jwks ->
              try {
                put("jwks", jwks)
              } catch (exception: JSONException) {
                throw IllegalStateException("JSONException thrown in violation of contract", exception)
              }
            }
            putNullableString(
              "token_endpoint_auth_method",
              registration.request.tokenEndpointAuthenticationMethod
            )
            putNullableJson("configuration", registration.request.configuration.toJson())
            putNullableJson(
              "additionalParameters",
              registration.request.additionalParameters.toJsonMap()
            )
          })
          putString("client_id", registration.clientId)
          putNullableLong("client_id_issued_at", registration.clientIdIssuedAt)
          putNullableString("client_secret", registration.clientSecret)
          putNullableLong("client_secret_expires_at", registration.clientSecretExpiresAt)
          putNullableString("registration_access_token", registration.registrationAccessToken)
          putUri("registration_client_uri", registration.registrationClientUri)
          putNullableString("token_endpoint_auth_method", registration.tokenEndpointAuthMethod)
          putNullableJson(
            "additionalParameters",
            registration.additionalParameters.toJsonMap()
          )
        })
      }
    }.toString()
    // The cipher is initialised without an IV, so it generates a fresh one for each save. That IV
    // is stored next to the ciphertext and used again in loadState with a 128-bit tag.
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, PrefsStore.secretKey())
    // apply writes asynchronously, so a crash right after saveState can lose the write.
    prefsStore.prefs.edit()
      .putString(
        "auth_state",
        Base64.encodeToString(cipher.doFinal(secureState.toByteArray()), Base64.NO_WRAP)
      )
      .putString("auth_state_iv", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
      .apply()
  }

  /**
   * Three outcomes fall back to a fresh AuthState: no stored state or IV, a failed decryption, and
   * JSON that will not deserialize. Only a decryption failure also wipes the preferences.
   */
  private fun loadState(): AuthState {
    val prefs = prefsStore.prefs
    return prefs.getString("auth_state", null)?.let { encryptedState ->
      val iv = prefs.getString("auth_state_iv", null) ?: return@let null
      runCatching {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
          init(
            Cipher.DECRYPT_MODE,
            PrefsStore.secretKey(),
            GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP))
          )
        }
        String(cipher.doFinal(Base64.decode(encryptedState, Base64.NO_WRAP)))
      }.onFailure {
        // Clearing on a decryption failure drops a ciphertext that cannot be read, for example
        // after the key changed, so the same failure does not repeat at every start.
        prefs.edit().clear().apply()
      }.getOrNull()
    }?.let { secureState ->
      runCatching { AuthState.jsonDeserialize(secureState) }.getOrNull()
    } ?: AuthState(AUTH_CONFIG)
  }

  /**
   * This sets guest_mode to false in the same preferences file that holds the provider keys.
   */
  fun disableGuestMode() =
    context.getSharedPreferences("keycloak_auth_preferences", Context.MODE_PRIVATE).edit()
      .putBoolean("guest_mode", false)
      .apply()

  suspend fun revokeRefreshToken() {
    // Revocation runs only for a non-blank refresh token. If revokeToken throws, the exception
    // propagates and clearSession below does not run.
    authState.refreshToken?.takeIf { it.isNotBlank() }?.let { refreshToken ->
      withContext(Dispatchers.IO) { AppAuth.revokeToken(this@AuthManager, refreshToken) }
    }
    clearSession()
  }

  // ShareStartCoroutine hands fetchFreshToken out by this name.
  suspend fun authenticate(forceRefresh: Boolean): String = fetchFreshToken(forceRefresh)

  /**
   * The coroutine suspends until AppAuth's callback delivers either a token or an error, and each
   * path resumes it once.
   */
  suspend fun fetchFreshToken(forceRefresh: Boolean): String =
    suspendCoroutine { continuation ->
      if (!isSignedIn()) return@suspendCoroutine continuation.resumeWithException(
        IllegalStateException("not_signed_in")
      )
      // Setting needsTokenRefresh makes AppAuth refresh even when the current access token has not
      // expired, as deleteAccount does after a 401.
      if (forceRefresh) authState.needsTokenRefresh = true
      // A callback with neither a token nor an exception is reported as signed_out.
      authState.performActionWithFreshTokens(authService) { token, _, authorizationException ->
        if (token != null) {
          continuation.resume(token)
        } else {
          continuation.resumeWithException(
            authorizationException ?: IllegalStateException("signed_out")
          )
        }
      }
    }

  /** Hash of the ID token's subject claim, or null when signed out. */
  fun getSubjectHash(): String? =
    if (isSignedIn()) {
      // A missing, blank or unparsable sub claim is passed on as null.
      AccountIdentity.subjectHash(authState.idToken?.let {
        runCatching { parseJwtPayload(it).optString("sub").trim().ifEmpty { null } }.getOrNull()
      })
    } else {
      null
    }

  fun getEmail(): String? {
    // Without an ID token there are no claims to read, so the email is null.
    val idToken = authState.idToken ?: return null
    return runCatching {
      parseJwtPayload(idToken).optString("email").trim().ifEmpty { null }
    }.getOrNull()
  }

  /** Normalized identity provider of the signed-in account. */
  fun getProvider(): String? {
    // The source is chosen in order: the ID token's provider claim, then the stored provider
    // preference, then google when signed in. The result is lowercased and then mapped, e.g.
    // "Google-OIDC" becomes "google", "EMAIL" becomes "email", and "github" stays "github".
    return (authState.idToken?.let(::getIdentityProvider)
      ?: context.getSharedPreferences("keycloak_auth_preferences", Context.MODE_PRIVATE)
        .getString("provider", null)
      ?: takeIf { isSignedIn() }?.let { "google" })
      ?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
      ?.let { stored ->
        when {
          stored.contains("google") -> "google"
          stored.contains("apple") -> "apple"
          stored == "email" -> "email"
          else -> stored
        }
      }
  }

  /**
   * A session counts as signed in only when there is no authorization error, at least one of the
   * access or ID tokens is present, and the refresh token is non-blank.
   */
  fun isSignedIn(): Boolean {
    return authState.authorizationException == null &&
      (authState.accessToken != null || authState.idToken != null) &&
      !authState.refreshToken.isNullOrBlank()
  }

  companion object {
    // The servers the sign-in code talks to. Each system property points one elsewhere, e.g. at
    // a stand-in on this machine; the code's own URL is the default.
    @JvmField val AUTH_BASE: String = System.getProperty("anydisplay.auth.base", "https://auth.example")
    @JvmField val EMAIL_AUTH_BASE: String =
      System.getProperty("anydisplay.emailauth.base", "https://iap.service.example")
    @JvmField val ACCOUNT_BASE: String = System.getProperty("anydisplay.account.base", "https://api.example")
    @JvmField val LICENSE_BASE: String =
      System.getProperty("anydisplay.license.base", "https://iap.vendor.example")

    /** HTTP client of the account, licence, email sign-in and token calls (AppAuth helper). */
    @JvmField val AUTH_SERVICE: Lazy<OkHttpClient> = lazy { OkHttpClient() }
    /**
     * AppAuth's settings: the real server is reached over https only; a stand-in on this machine
     * (an http anydisplay.auth.base) is reached without TLS and its issuer is not held to https.
     */
    @JvmField val APP_AUTH_CONFIG: AppAuthConfiguration = if (!AUTH_BASE.startsWith("http://")) {
      AppAuthConfiguration.DEFAULT
    } else {
      AppAuthConfiguration.Builder()
        .setConnectionBuilder { uri ->
          (URL(uri.toString()).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 10000
            instanceFollowRedirects = false
          }
        }
        .setSkipIssuerHttpsCheck(true)
        .build()
    }
    /**
     * The authorization and token endpoints are built from AUTH_BASE under the realm path app, and
     * the two optional endpoints are left null.
     */
    @JvmField val AUTH_CONFIG = AuthorizationServiceConfiguration(
      Uri.parse("$AUTH_BASE/realms/app/protocol/openid-connect/auth"),
      Uri.parse("$AUTH_BASE/realms/app/protocol/openid-connect/token"),
      null,
      null,
    )

    fun parseJwtPayload(idToken: String): JSONObject {
      // The payload is the second dot-separated segment, decoded without checking the signature. A
      // token with no dot throws IndexOutOfBoundsException, so callers wrap this in runCatching.
      val payload = idToken.split('.')[1]
      return JSONObject(
        String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
      )
    }

    @JvmStatic
    fun getIdentityProvider(idToken: String): String? = runCatching {
      val claims = parseJwtPayload(idToken)
      claims.optString("identity_provider").ifBlank { claims.optString("idp") }.trim()
        .ifBlank { null }
    }.getOrNull()
  }
}

// org.json forms of AppAuth's package-private JsonUtil, for saveState: a nullable value is left
// out when null.
private fun JSONObject.putString(key: String, value: String) { put(key, value) }

private fun JSONObject.putNullableString(key: String, value: String?) { if (value != null) put(key, value) }

private fun JSONObject.putNullableLong(key: String, value: Long?) { if (value != null) put(key, value) }

private fun JSONObject.putNullableJson(key: String, value: JSONObject?) { if (value != null) put(key, value) }

private fun JSONObject.putJsonArray(key: String, value: JSONArray) { put(key, value) }

private fun JSONObject.putUri(key: String, value: Uri?) { if (value != null) put(key, value.toString()) }

/**
 * Each entry becomes a string property of the resulting JSON object.
 */
private fun Map<String, String>.toJsonMap(): JSONObject = JSONObject(this)
