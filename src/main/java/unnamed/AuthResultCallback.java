/*
 * Callback with two untyped fields that serves two roles. As a renderer frame listener, it posts a
 * config-apply task to a DisplayActivity. As a token-exchange callback, it updates an
 * AuthManager's state, records the sign-in provider and resumes a pending result. The role in use
 * depends on which objects were stored in owner and payload. Invoking the other role's method
 * fails at the cast.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;

import org.webrtc.EglRenderer;

public final class AuthResultCallback implements EglRenderer.FrameListener, TokenCallback {
    public final Object owner;
    public final Object payload;

    public AuthResultCallback(Object obj, Object obj2) {
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void onFrame(Bitmap bitmap) {
        DisplayActivity owner = (DisplayActivity) this.owner;
        ConfigMessage config = (ConfigMessage) this.payload;
        // The config is applied through a task posted to the UI thread, not inside the frame
        // callback.
        owner.runOnUiThread(new ConfigApplyTask(owner, config));
    }

    @Override
    public void onTokenExchanged(TokenReply response, AuthError error) {
        AuthManager owner = (AuthManager) this.owner;
        PendingResult callback = (PendingResult) this.payload;
        TokenState state = owner.authState;
        Context context = owner.context;
        // The reply and error are folded into the auth state first, so the success check below
        // reads the updated state.
        state.update(response, error);
        boolean success = false;
        if (response != null) {
            TokenState state2 = owner.authState;
            // Success needs a non-null response, no lastError after the update, and at least one
            // of an access token or an id token.
            if (state2.lastError == null && (state2.accessToken() != null || state2.idToken() != null)) {
                success = true;
            }
        }
        if (success) {
            owner.saveAuthState();
            // The provider falls back in order: the in-memory pendingProvider, then the stored
            // pending_provider preference, then a provider read from the reply's id token, and
            // finally "email".
            String pendingPrefs = owner.pendingProvider;
            if (pendingPrefs == null) {
                pendingPrefs = context.getSharedPreferences("keycloak_auth_preferences", 0).getString("pending_provider", null);
                if (pendingPrefs == null) {
                    String prefs = response.idToken;
                    String provider;
                    if (prefs != null) {
                        provider = AuthManager.providerFrom(prefs);
                    } else {
                        provider = null;
                    }
                    pendingPrefs = provider != null ? provider : "email";
                }
            }
            context.getSharedPreferences("keycloak_auth_preferences", 0).edit().putString("provider", pendingPrefs).apply();
            owner.pendingProvider = null;
            // The pending provider is cleared both in memory and in preferences, so a later flow
            // does not reuse it.
            context.getSharedPreferences("keycloak_auth_preferences", 0).edit().remove("pending_provider").apply();
            owner.finishAuthFlow();
            callback.resume(new ResultKt(Unit.INSTANCE));
        } else {
            owner.finishAuthFlow();
            // A failed exchange that carries no error still resumes the caller with a failure,
            // built from an IllegalStateException.
            Exception cause = error == null ? new IllegalStateException("token_exchange_failed") : error;
            Failure failure = new Failure(cause);
            callback.resume(new ResultKt(failure));
        }
    }
}
