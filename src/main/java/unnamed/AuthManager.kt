package unnamed

import android.content.Context
import android.net.Uri
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.protocol.AccountIdentity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Manages the AppAuth authorization state of the signed-in account. */
class AuthManager(context: Context) {
  private val context: Context = context.applicationContext
  private val authService: AuthorizationService = AuthorizationService(this.context)
  private val prefsStore: PrefsStore = PrefsStore(this.context)
  /**
   * This must come after prefsStore, because loadState reads it and initializers run in
   * declaration order.
   */
  private var authState: AuthState = loadState()

  suspend fun exchangeRefreshToken(refreshToken: String): TokenResponse {
    val accessToken = fetchFreshToken(false)
    return withContext(Dispatchers.IO) { exchangeToken(refreshToken, accessToken) }
  }

  fun clearSession() {
    authState = AuthState(AUTH_CONFIG)
    // This clears the whole store, including the encrypted state and its IV.
    prefsStore.prefs.edit().clear().apply()
    context.getSharedPreferences("keycloak_auth_preferences", Context.MODE_PRIVATE).edit()
      .remove("provider")
      .remove("pending_provider")
      .apply()
    disableGuestMode()
  }

  /** Retries once with a forced token refresh when the server answers 401. */
  suspend fun revalidateSession() {
    val email = getEmail()
    val token = fetchFreshToken(false)
    var status = withContext(Dispatchers.IO) { AppAuth.fetchAccountResponseCode(token, email) }
    // A 401 leads to exactly one forced refresh and one retry. Any status outside 2xx after that
    // throws "http_<status>".
    if (status == 401) {
      val refreshedToken = fetchFreshToken(true)
      status = withContext(Dispatchers.IO) {
        AppAuth.fetchAccountResponseCode(refreshedToken, email)
      }
    }
    if (status !in 200..299) {
      throw IllegalStateException("http_$status")
    }
    clearSession()
  }

  fun disconnectCustomTabs() { authService.dispose() }

  /** Persists the authorization state encrypted with AES/GCM. */
  fun saveState() {
    // loadState hands this string to AuthState.deserialize, so these key names must match what
    // that reads.
    val secureState = JSONObject().apply {
      putNullableString("refreshToken", authState.refreshToken)
      putNullableString("scope", authState.scope)
      authState.configuration?.let { putNullableJson("config", it.toJson()) }
      authState.authorizationException?.let {
        putNullableJson("mAuthorizationException", it.toJson())
      }
      authState.lastAuthorizationResponse?.let {
        putNullableJson("lastAuthorizationResponse", it.toJson())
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
      authState.registration?.let { registration ->
        putNullableJson("lastRegistrationResponse", JSONObject().apply {
          putNullableJson("request", JSONObject().apply {
            putJsonArray(
              "redirect_uris",
              JSONArray().apply {
                registration.request.redirectUris.forEach { put(it.toString()) }
              }
            )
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
              registration.request.tokenEndpointAuthMethod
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
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // No IV is supplied, so the cipher generates one for each save. It is read from cipher.iv and
    // stored beside the ciphertext, because loadState needs both.
    cipher.init(Cipher.ENCRYPT_MODE, PrefsStore.secretKey())
    prefsStore.prefs.edit()
      .putString(
        "auth_state",
        Base64.encodeToString(cipher.doFinal(secureState.toByteArray()), Base64.NO_WRAP)
      )
      .putString("auth_state_iv", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
      .apply()
  }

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
        // Any decryption failure clears every pref in this store, so later loads start from a
        // fresh AuthState. Ciphertext without an IV is ignored instead, and left in place.
        prefs.edit().clear().apply()
      }.getOrNull()
    }?.let { secureState ->
      runCatching { AuthState.deserialize(secureState) }.getOrNull()
    } ?: AuthState(AUTH_CONFIG)
  }

  fun disableGuestMode() =
    context.getSharedPreferences("keycloak_auth_preferences", Context.MODE_PRIVATE).edit()
      .putBoolean("guest_mode", false)
      .apply()

  suspend fun revokeRefreshToken() {
    // A missing or blank refresh token skips revocation. clearSession runs after revocation or
    // when it is skipped.
    authState.refreshToken?.takeIf { it.isNotBlank() }?.let { refreshToken ->
      withContext(Dispatchers.IO) { AppAuth.revokeToken(this@AuthManager, refreshToken) }
    }
    clearSession()
  }

  suspend fun fetchFreshToken(forceRefresh: Boolean): String =
    suspendCoroutine { continuation ->
      if (!isSignedIn()) return@suspendCoroutine continuation.resumeWithException(
        IllegalStateException("not_signed_in")
      )
      // In AppAuth, forceRefresh makes the next performActionWithFreshTokens refresh even if the
      // token has not expired.
      if (forceRefresh) authState.forceRefresh = true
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
      AccountIdentity.subjectHash(authState.idToken?.let {
        // A missing or blank "sub" claim passes null to subjectHash.
        runCatching { parseJwtPayload(it).optString("sub").trim().ifEmpty { null } }.getOrNull()
      })
    } else {
      null
    }

  fun getEmail(): String? {
    val idToken = authState.idToken ?: return null
    return runCatching {
      parseJwtPayload(idToken).optString("email").trim().ifEmpty { null }
    }.getOrNull()
  }

  /** Normalized identity provider of the signed-in account. */
  fun getProvider(): String? {
    // Lookup order is the ID token claim, then the stored "provider", then "google" if signed in.
    // The result is trimmed and lowercased, and any value containing "google" or "apple" collapses
    // to that name, so "Google-OIDC" becomes "google".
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
   * Signed in means no recorded authorization error, an access or ID token, and a non-blank
   * refresh token.
   */
  fun isSignedIn(): Boolean {
    return authState.authorizationException == null &&
      (authState.accessToken != null || authState.idToken != null) &&
      !authState.refreshToken.isNullOrBlank()
  }

  companion object {
    val AUTH_SERVICE by lazy { AuthorizationService(ConnectApp.get()) }
    val AUTH_CONFIG = AuthorizationServiceConfig(
      Uri.parse("https://auth.example/realms/app/protocol/openid-connect/auth"),
      Uri.parse("https://auth.example/realms/app/protocol/openid-connect/token"),
      null,
      null,
    )

    fun parseJwtPayload(idToken: String): JSONObject {
      // Index 1 is the payload of header.payload.signature. A token without a dot throws, which
      // every caller absorbs with runCatching.
      val payload = idToken.split('.')[1]
      return JSONObject(
        String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
      )
    }

    fun getIdentityProvider(idToken: String): String? = runCatching {
      val claims = parseJwtPayload(idToken)
      // "identity_provider" wins, and "idp" is used only when it is blank.
      claims.optString("identity_provider").ifBlank { claims.optString("idp") }.trim()
        .ifBlank { null }
    }.getOrNull()
  }
}
