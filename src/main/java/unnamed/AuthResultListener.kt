package unnamed

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException

/**
 * Callback of AuthState.performActionWithFreshTokens: saves the state, which a refresh changes,
 * then hands the access token, or the failure, to [callback].
 */
class AuthResultListener(
    private val authManager: AuthManager,
    private val callback: (kotlin.Result<String>) -> Unit,
) : AuthState.AuthStateAction {
    override fun execute(accessToken: String?, idToken: String?, ex: AuthorizationException?) {
        authManager.saveState()
        callback(
            if (accessToken != null) kotlin.Result.success(accessToken)
            else kotlin.Result.failure(ex ?: IllegalStateException("signed_out"))
        )
    }
}
