package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;

import org.webrtc.EglRenderer;

/**
 * Serves two roles. As a TokenCallback, owner is an AuthManager and callback a ByteSink. As a
 * frame listener, they are a DisplayActivity and a ConfigMessage. Any other pairing fails at the
 * casts.
 */
public final class AuthFrameListener implements EglRenderer.FrameListener, TokenCallback {
    public final Object callback;
    public final Object owner;

    public AuthFrameListener(Object owner, Object callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override // unnamed.TokenCallback
    public void onTokenResult(TokenResponse tokenResponse, AuthError authError) {
        Object result;
        AuthManager authManager = (AuthManager) this.owner;
        ByteSink byteSink = (ByteSink) this.callback;
        authManager.authState.update(tokenResponse, authError);
        // Success needs a response, no provider already set in the auth state, and an access or
        // refresh token.
        if (tokenResponse != null && authManager.authState.provider == null && (authManager.authState.getAccessToken() != null || authManager.authState.getRefreshToken() != null)) {
            authManager.disableGuestMode();
            // The provider is taken from authManager.state, then the stored pending provider, then
            // the ID token, and finally defaults to "email".
            String provider = authManager.state;
            if (provider == null) {
                provider = authManager.context.getSharedPreferences("keycloak_auth_preferences", 0).getString("pending_provider", null);
                if (provider == null) {
                    String idToken = tokenResponse.idToken;
                    if (idToken != null) {
                        provider = AuthManager.getIdentityProvider(idToken);
                    } else {
                        provider = null;
                    }
                    if (provider == null) {
                        provider = "email";
                    }
                }
            }
            Context context = authManager.context;
            SharedPreferences.Editor edit = context.getSharedPreferences("keycloak_auth_preferences", 0).edit();
            edit.putString("provider", provider);
            edit.apply();
            // The pending provider is cleared both in memory and in preferences once the final
            // provider is saved.
            authManager.state = null;
            SharedPreferences.Editor pendingEdit = context.getSharedPreferences("keycloak_auth_preferences", 0).edit();
            pendingEdit.remove("pending_provider");
            pendingEdit.apply();
            authManager.saveState();
            result = Unit.INSTANCE;
        } else {
            // State is saved on failure as well. A null error becomes an IllegalStateException.
            authManager.saveState();
            Exception failure;
            if (authError != null) {
                failure = authError;
            } else {
                failure = new IllegalStateException("token_exchange_failed");
            }
            result = new Failure(failure);
        }
        // The sink always receives a Result, whether it holds success or a Failure.
        byteSink.invoke(new Result(result));
    }

    @Override // org.webrtc.EglRenderer.FrameListener
    public void onFrame(Bitmap bitmap) {
        DisplayActivity displayActivity = (DisplayActivity) this.owner;
        ConfigMessage configMessage = (ConfigMessage) this.callback;
        int flags = DisplayActivity.DEFAULT_FLAGS;
        // The config update is posted to the activity's UI thread rather than run on the calling
        // thread.
        displayActivity.runOnUiThread(new ConfigUpdateTask(displayActivity, configMessage));
    }
}
