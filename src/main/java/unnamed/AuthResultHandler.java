package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

/**
 * One handler class for several callbacks, chosen by kind. 0 handles the authorization result; any
 * other id handles a Boolean. As the pull-to-refresh listener it reloads the lists.
 */
public final class AuthResultHandler implements ActivityResultCallback<Object>, SwipeRefreshLayout.OnRefreshListener {
    public final byte kind;
    public final ConnectActivity activity;

    public AuthResultHandler(ConnectActivity activity, byte b) {
        this.kind = b;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refresh(true);
    }

    @Override
    public void onActivityResult(Object obj) {
        byte b = this.kind;
        ConnectActivity activity = this.activity;
        switch (b) {
            case 0:
                ActivityResult authResultData = (ActivityResult) obj;
                AuthManager authManager = activity.authManager;
                if (authManager == null) {
                    // If this returns, throw null still raises NullPointerException, so a missing
                    // authManager always aborts.
                    Intrinsics.throwUninitializedPropertyAccessException("authManager");
                    throw null;
                }
                // Gets the outcome as a kotlin Result value (Unit, or a failure) and shows it.
                SwitchingCallback resultSink = new SwitchingCallback(activity, authResultData, (byte) 2);
                Intent intent = authResultData.getData();
                // A null intent means the flow was cancelled. It is reported as a failure and no
                // state is changed.
                if (intent == null) {
                    resultSink.invoke(ResultKt.createFailure(new IllegalStateException("authorization_cancelled")));
                    return;
                }
                // Malformed response or error JSON throws instead of being reported through the
                // sink; an error extra that is present but empty is rejected.
                AuthorizationResponse authorizationResponseFromJson = AuthorizationResponse.fromIntent(intent);
                AuthorizationException failure = AuthorizationException.fromIntent(intent);
                AuthState authState = authManager.authState;
                // The intent must carry exactly one of a response or an error; both or neither
                // throws. Only authorization errors (type 1) are stored in the auth state; a new
                // response clears the earlier token and error data.
                authState.update(authorizationResponseFromJson, failure);
                // The state is saved before either outcome is reported.
                authManager.saveState();
                if (authorizationResponseFromJson == null) {
                    // A missing response with no parsed error is reported as a generic
                    // authorization_failed.
                    Exception cause = failure == null ? new IllegalStateException("authorization_failed") : failure;
                    resultSink.invoke(ResultKt.createFailure(cause));
                    return;
                }
                AuthorizationService authorizationService = authManager.authService;
                // The code is exchanged for tokens with the request's client, redirect URI, nonce
                // and PKCE verifier, and no additional parameters.
                authorizationService.performTokenRequest(authorizationResponseFromJson.createTokenExchangeRequest(), new AuthFrameListener(authManager, resultSink));
                return;
            default:
                Boolean bool = (Boolean) obj;
                // A true value starts the Wi-Fi Direct connection.
                if (bool.booleanValue()) {
                    activity.startWifiDirect();
                    return;
                } else {
                    Snackbar.make(activity.binding.rootFrame, R.string.wifi_direct_empty, Snackbar.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
