/*
 * A coroutine body with no suspension points: it builds a JSON body, POSTs it with
 * HttpURLConnection, reads the reply whole and then either returns Unit or throws. create copies
 * the captured inputs into a fresh instance, and invoke calls create and runs invokeSuspend at
 * once. On success the token path feeds a parsed OAuth token response into AuthManager's auth
 * state and then saves it. Every non-2xx reply surfaces as an IllegalStateException carrying the
 * server's message or a fixed fallback key.
 */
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
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

/**
 * Posts an email auth request to the endpoint named by action. After a successful login or
 * verify-registration it also stores the returned tokens. This is the IO block of
 * AuthManager.submitAccountDialog.
 */
public final class EmailAuthCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String action;
    public final AuthManager authManager;
    public final String code;
    public final String email;
    public final String locale;
    public final String password;
    /**
     * Holds the coroutine scope given to create; invokeSuspend never reads it.
     */
    public Object state;

    public EmailAuthCoroutine(String email, String locale, String password, String code, String action, AuthManager authManager, Continuation continuation) {
        super(2, continuation);
        this.email = email;
        this.locale = locale;
        this.password = password;
        this.code = code;
        this.action = action;
        this.authManager = authManager;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        EmailAuthCoroutine emailAuthCoroutine = (EmailAuthCoroutine) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is dropped: invoke always returns Unit, and failures reach
        // the caller only as thrown exceptions.
        emailAuthCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        EmailAuthCoroutine emailAuthCoroutine = new EmailAuthCoroutine(this.email, this.locale, this.password, this.code, this.action, this.authManager, continuation);
        emailAuthCoroutine.state = obj;
        return emailAuthCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            String responseText;
            // A failed resume value is rethrown here, before any request is built.
            ResultKt.throwOnFailure(obj);
            JSONObject request = new JSONObject();
            // Surrounding whitespace is trimmed and letters are lowercased with Locale.ROOT, so
            // the sent address does not depend on the device language.
            String lowerCase = StringsKt.trim((CharSequence) this.email).toString().toLowerCase(Locale.ROOT);
            JSONObject payload = request.put("email", lowerCase).put("locale", this.locale);
            String password = this.password;
            // Password and code are optional: a null value is left out of the JSON rather than
            // sent as null.
            if (password != null) {
                payload.put("password", password);
            }
            String code = this.code;
            if (code != null) {
                payload.put("code", code);
            }
            String action = this.action;

            // action is appended to the path as given, e.g. "login" targets
            // ".../auth/email/login". The server is a setting (AuthManager.EMAIL_AUTH_BASE).
            URLConnection openConnection = new URL((AuthManager.EMAIL_AUTH_BASE + "/api/v1/auth/email/").concat(action)).openConnection();
            HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
            httpURLConnection.setRequestMethod("POST");
            // Connecting and reading each give up after 10 seconds, and the timeout is thrown from
            // the IO calls below.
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
                // On a write failure the stream is closed with that failure kept as the primary
                // one, and the error then propagates.
                CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            InputStream inputStream;
            // Any 2xx code reads the normal stream. Other codes read the error stream, which can
            // be null when the server sent no error body.
            if (200 <= responseCode && responseCode < 300) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                inputStream = httpURLConnection.getErrorStream();
            }
            if (inputStream == null) {
                responseText = null;
            } else {
                Charset charset = StandardCharsets.UTF_8;
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                try {
                    responseText = TextStreamsKt.readText(bufferedReader);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(bufferedReader, th);
                    throw th;
                }
                bufferedReader.close();
            }
            // A missing body becomes an empty string. On the error path that text fails JSON
            // parsing, so the message falls back to the generic key.
            if (responseText == null) {
                responseText = "";
            }
            // The connection is released before the body is interpreted, since the text is already
            // held in memory.
            httpURLConnection.disconnect();
            if (200 <= responseCode && responseCode < 300) {
                // Other actions with a 2xx reply return without touching the stored auth state.
                if (action.equals("login") || action.equals("verify-registration")) {
                    AuthManager authManager = this.authManager;
                    // The token request only anchors the parsed response: grant type "password",
                    // no additional parameters, and the app's OIDC client, which revocation and
                    // refresh name.
                    TokenRequest tokenRequest = new TokenRequest.Builder(AuthManager.AUTH_CONFIG, "anydisplay-android").setGrantType("password").build();
                    // A body that is not valid JSON throws here, before the auth state is touched.
                    TokenResponse tokenResponse = new TokenResponse.Builder(tokenRequest).fromResponseJson(new JSONObject(responseText)).build();
                    // The null second argument records no authorization exception, so the state
                    // takes the new tokens as a success.
                    authManager.authState.update(tokenResponse, null);
                    authManager.saveState();
                    // Mode 0 opens the preferences file privately to the app, and apply writes the
                    // change asynchronously.
                    authManager.context.getSharedPreferences("keycloak_auth_preferences", 0).edit().putString("provider", "email").apply();
                    authManager.disableGuestMode();
                }
                return Unit.INSTANCE;
            }
            Object message;
            try {
                // optString gives "" when there is no message field. A body that is not JSON is
                // caught as a failed Result.
                message = new JSONObject(responseText).optString("message");
            } catch (Throwable th) {
                message = ResultKt.createFailure(th);
            }
            // For example, a 400 reply with the body {"message":"bad code"} throws with "bad
            // code", while an HTML error page fails parsing and throws with "email_auth_failed".
            throw new IllegalStateException((String) (message instanceof Result.Failure ? "email_auth_failed" : message));
        } catch (Throwable th) {
            // Every throwable, checked ones such as IOException included, leaves unchanged and
            // unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
