package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler class for several callbacks, chosen by $id. 0 handles the authorization result; any
 * other id handles a Boolean.
 */
public final class AuthResultHandler implements ResultCallback, CallbackListener, ConnectionCallbacks, FailureCallbacks {
    public final byte $id;
    public final ConnectActivity activity;

    public AuthResultHandler(ConnectActivity activity, byte b) {
        this.$id = b;
        this.activity = activity;
    }

    @Override
    public void onResult(Object obj) {
        byte b = this.$id;
        ConnectActivity activity = this.activity;
        switch (b) {
            case 0:
                AuthResultData authResultData = (AuthResultData) obj;
                AuthManager authManager = activity.authManager;
                if (authManager == null) {
                    // If requireNotNull returns, throw null still raises NullPointerException, so
                    // a missing authManager always aborts.
                    Intrinsics.requireNotNull("authManager");
                    throw null;
                }
                AuthFrameListener authFrameListener = new AuthFrameListener(activity, authResultData, (byte) 2);
                Intent intent = authResultData.intent;
                // A null intent means the flow was cancelled. It is reported as a failure and no
                // state is changed.
                if (intent == null) {
                    authFrameListener.invoke(new Result(new Failure(new IllegalStateException("authorization_cancelled"))));
                    return;
                }
                Set responseKeys = AuthorizationResponse.KEYS;
                AuthorizationResponse authorizationResponseFromJson;
                if (!intent.hasExtra("net.openid.appauth.AuthorizationResponse")) {
                    authorizationResponseFromJson = null;
                } else {
                    try {
                        String responseJson = intent.getStringExtra("net.openid.appauth.AuthorizationResponse");
                        authorizationResponseFromJson = AuthorizationResponse.fromJson(new JSONObject(responseJson));
                    } catch (JSONException e) {
                        // Malformed response JSON throws instead of being reported through the
                        // listener.
                        throw new IllegalArgumentException("Intent contains malformed auth response", e);
                    }
                }
                int errorType = AuthError.TYPE_GENERAL;
                Exception failure;
                AuthError authError;
                if (!intent.hasExtra("net.openid.appauth.AuthorizationException")) {
                    authError = null;
                    failure = null;
                } else {
                    try {
                        String stringExtra = intent.getStringExtra("net.openid.appauth.AuthorizationException");
                        // An exception extra that is present but empty is rejected.
                        ResultUtils.requireNonEmpty(stringExtra, "jsonStr cannot be null or empty");
                        authError = AuthError.fromJson(new JSONObject(stringExtra));
                        failure = authError;
                    } catch (JSONException e2) {
                        throw new IllegalArgumentException("Intent contains malformed exception data", e2);
                    }
                }
                AuthState authState = authManager.authState;
                authState.getClass();
                // The intent must carry exactly one of a response or an error. Both or neither
                // fails this check.
                ResultUtils.checkArgument("exactly one of authResponse or authException should be non-null", (failure != null) ^ (authorizationResponseFromJson != null));
                if (failure != null) {
                    // Only errors of type 1 are stored in the auth state. Other errors leave the
                    // state untouched but are still reported below.
                    if (authError.type == 1) {
                        authState.exception = authError;
                    }
                } else {
                    // A new response clears the token, registration, pending and exception data so
                    // that earlier results are not mixed with it.
                    authState.response = authorizationResponseFromJson;
                    authState.tokenResponse = null;
                    authState.registrationResponse = null;
                    authState.pending = null;
                    authState.exception = null;
                    String responseState = authorizationResponseFromJson.state;
                    // The response state falls back to the state of the originating request.
                    if (responseState == null) {
                        responseState = authorizationResponseFromJson.request.state;
                    }
                    authState.stateKey = responseState;
                }
                // The state is saved before either outcome is reported.
                authManager.saveState();
                if (authorizationResponseFromJson == null) {
                    // A missing response with no parsed error is reported as a generic
                    // authorization_failed.
                    Exception cause = failure == null ? new IllegalStateException("authorization_failed") : failure;
                    authFrameListener.invoke(new Result(new Failure(cause)));
                    return;
                }
                AuthorizationService authorizationService = authManager.authService;
                Map map = Collections.EMPTY_MAP;
                AuthorizationRequest authorizationRequest = authorizationResponseFromJson.request;
                ResultUtils.requireNonNull(map, "additionalExchangeParameters cannot be null");
                String code = authorizationResponseFromJson.code;
                // Without an authorization code, no token exchange is attempted and the method
                // only logs.
                if (code != null) {
                    RegisteredService registeredService = authorizationRequest.serviceConfig;
                    String clientId = authorizationRequest.clientId;
                    registeredService.getClass();
                    ResultUtils.requireNonEmpty(clientId, "clientId cannot be null or empty");
                    new LinkedHashMap();
                    ResultUtils.requireNonEmpty("authorization_code", "grantType cannot be null or empty");
                    Uri uri = authorizationRequest.redirectUri;
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        ResultUtils.requireNonNull(scheme, "redirectUri must have a scheme");
                    }
                    String codeVerifier = authorizationRequest.codeVerifier;
                    if (codeVerifier != null) {
                        PkceUtil.validateCodeVerifier(codeVerifier);
                    }
                    ResultUtils.requireNonEmpty(code, "authorization code must not be empty");
                    Map mapFilterAdditionalParameters = CompatUtils.filterAdditionalParameters(map, TokenRequest.KNOWN_PARAMETERS);
                    String nonce = authorizationRequest.nonce;
                    // An empty nonce is passed on as null.
                    if (TextUtils.isEmpty(nonce)) {
                        nonce = null;
                    }
                    // Without a redirect URI, the method logs and returns without requesting
                    // tokens.
                    if (uri == null) {
                        Logger.log("no redirect URI specified on token request for code exchange");
                        return;
                    } else {
                        authorizationService.performTokenRequest(new TokenRequest(registeredService, clientId, nonce, "authorization_code", uri, null, code, null, codeVerifier, Collections.unmodifiableMap(mapFilterAdditionalParameters)), new TokenResponseHandler(authManager, authFrameListener));
                        return;
                    }
                }
                Logger.log("authorizationCode not available for exchange request");
                return;
            default:
                Boolean bool = (Boolean) obj;
                boolean started = ConnectActivity.started;
                // A true value starts the Wi-Fi Direct connection.
                if (bool.booleanValue()) {
                    activity.connectWifiDirect();
                    return;
                } else {
                    activity.getString(R.string.wifi_direct_empty);
                    return;
                }
        }
    }
}
