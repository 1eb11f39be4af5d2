package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import org.webrtc.EglRenderer;

/**
 * Serves two roles. As a token callback, owner is an AuthManager and callback a function that
 * takes the kotlin Result value. As a frame listener, they are a DisplayActivity and a
 * ConfigMessage. Any other pairing fails at the casts.
 */
public final class AuthFrameListener implements EglRenderer.FrameListener, AuthorizationService.TokenResponseCallback {
    public final Object callback;
    public final Object owner;

    public AuthFrameListener(Object owner, Object callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override // net.openid.appauth.AuthorizationService.TokenResponseCallback
    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authError) {
        Object result;
        AuthManager authManager = (AuthManager) this.owner;
        Function1 resultSink = (Function1) this.callback;
        authManager.authState.update(tokenResponse, authError);
        // Success needs a response, no error recorded in the auth state, and an access or refresh
        // token.
        if (tokenResponse != null && authManager.authState.getAuthorizationException() == null && (authManager.authState.getAccessToken() != null || authManager.authState.getRefreshToken() != null)) {
            authManager.disableGuestMode();
            // The provider is taken from authManager.pendingProvider, then the stored pending
            // provider, then the ID token, and finally defaults to "email".
            String provider = authManager.pendingProvider;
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
            authManager.pendingProvider = null;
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
            result = ResultKt.createFailure(failure);
        }
        // The sink always receives a Result value, whether it holds success or a failure.
        resultSink.invoke(result);
    }

    @Override // org.webrtc.EglRenderer.FrameListener
    public void onFrame(Bitmap bitmap) {
        DisplayActivity displayActivity = (DisplayActivity) this.owner;
        ConfigMessage configMessage = (ConfigMessage) this.callback;
        // The config update is posted to the activity's UI thread rather than run on the calling
        // thread.
        displayActivity.runOnUiThread(new ConfigUpdateTask(displayActivity, configMessage));
        // The first WebRTC frame also wakes the remote layer, on the UI thread, as the TextureView's frames do.
        displayActivity.runOnUiThread(() -> { if (displayActivity.remoteOverlay != null) displayActivity.remoteOverlay.scheduleUpdate(); });
    }
}
