package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts an email auth request to the endpoint named by action. After a successful login or
 * verify-registration it also stores the returned tokens.
 */
public final class EmailAuthCoroutine extends CodedMessage implements gx {
    public final String action;
    public final AuthManager authManager;
    public final String code;
    public final String email;
    public final String locale;
    public final String password;
    public Object state;

    public EmailAuthCoroutine(String email, String locale, String password, String code, String action, AuthManager authManager, Continuation2 continuation) {
        super(2, continuation);
        this.email = email;
        this.locale = locale;
        this.password = password;
        this.code = code;
        this.action = action;
        this.authManager = authManager;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        // Runs a fresh copy to completion and always returns unit; the result of invokeSuspend is
        // not used.
        EmailAuthCoroutine emailAuthCoroutine = (EmailAuthCoroutine) create((Continuation2) continuation, scope);
        qs0 unit = qs0.a;
        emailAuthCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation2 create(Continuation2 continuation, Object obj) {
        EmailAuthCoroutine emailAuthCoroutine = new EmailAuthCoroutine(this.email, this.locale, this.password, this.code, this.action, this.authManager, continuation);
        emailAuthCoroutine.state = obj;
        return emailAuthCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            String responseText;
            // Rethrows a failure passed in on resume before any request is built.
            RuntimeSupport.throwOnFailure(obj);
            JSONObject request = new JSONObject();
            String lowerCase = StringExtensions.trim(this.email).toString().toLowerCase(Locale.ROOT);
            JSONObject payload = request.put("email", lowerCase).put("locale", this.locale);
            String password = this.password;
            // password and code are sent only when non-null, so one request shape serves several
            // actions.
            if (password != null) {
                payload.put("password", password);
            }
            String code = this.code;
            if (code != null) {
                payload.put("code", code);
            }
            String action = this.action;

            // action is appended to the path as given, e.g. "login" targets
            // ".../auth/email/login".
            URLConnection openConnection = new URL("https://iap.service.example/api/v1/auth/email/".concat(action)).openConnection();
            HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
            httpURLConnection.setRequestMethod("POST");
            // Both timeouts are 10 seconds.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                String json = payload.toString();
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = json.getBytes(charset);
                outputStream.write(bytes);
            } catch (Throwable th) {
                RuntimeSupport.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            InputStream inputStream;
            if (200 <= responseCode && responseCode < 300) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                // The error stream can be null, which is handled below as an empty body.
                inputStream = httpURLConnection.getErrorStream();
            }
            if (inputStream == null) {
                responseText = null;
            } else {
                Charset charset = zf.a;
                // Reads the whole body through an 8192-char buffer and closes the reader on
                // failure too.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                try {
                    responseText = ViewStyleUtils.readText(bufferedReader);
                } catch (Throwable th) {
                    RuntimeSupport.closeFinally(bufferedReader, th);
                    throw th;
                }
                bufferedReader.close();
            }
            if (responseText == null) {
                responseText = "";
            }
            // Disconnects only after the body has been fully read.
            httpURLConnection.disconnect();
            if (200 <= responseCode && responseCode < 300) {
                // Only these two actions carry tokens. Any other 2xx action returns unit without
                // touching auth state.
                if (action.equals("login") || action.equals("verify-registration")) {
                    AuthManager authManager = this.authManager;
                    v8 serviceConfig = AuthManager.Companion;
                    ViewStyleUtils.checkNotNullOrEmpty("YOUR_CLIENT_ID", "clientId cannot be null or empty");
                    ViewStyleUtils.checkNotNullOrEmpty("password", "grantType cannot be null or empty");
                    // The token request only anchors the parsed response: grant type "password"
                    // and no additional parameters.
                    AuthTokenRequest tokenRequest = new AuthTokenRequest(serviceConfig, "YOUR_CLIENT_ID", null, "password", null, null, null, null, null, Collections.unmodifiableMap(new LinkedHashMap()));
                    AuthTokenResponseBuilder responseBuilder = new AuthTokenResponseBuilder(tokenRequest);
                    responseBuilder.fromJson(new JSONObject(responseText));
                    AuthTokenResponse tokenResponse = new AuthTokenResponse((AuthTokenRequest) responseBuilder.request, (String) responseBuilder.tokenType, (String) responseBuilder.accessToken, (Long) responseBuilder.accessTokenExpirationTime, (String) responseBuilder.idToken, (String) responseBuilder.refreshToken, (String) responseBuilder.scope, (Map) responseBuilder.additionalParameters);
                    authManager.authState.update(tokenResponse, null);
                    authManager.persistAuthState();
                    // The provider is recorded as "email" in private preferences after the auth
                    // state is persisted.
                    authManager.context.getSharedPreferences("keycloak_auth_preferences", 0).edit().putString("provider", "email").apply();
                    authManager.onAuthStateChanged();
                }
                return qs0.a;
            }
            Object message;
            try {
                // optString gives "" when there is no message field. A body that is not JSON is
                // caught as yi0.
                message = new JSONObject(responseText).optString("message");
            } catch (Throwable th) {
                message = new yi0(th);
            }
            // A body that is not JSON yields "email_auth_failed"; otherwise the server's message,
            // possibly empty, becomes the IllegalStateException.
            Preconditions.throwIllegalStateMessage((String) (message instanceof yi0 ? "email_auth_failed" : message));
            return null;
        } catch (Throwable th) {
            // Every Throwable, checked ones included, is rethrown unchanged.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
