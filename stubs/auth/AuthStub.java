/*
 * Answers the sign-in calls over HTTP on the loopback address only, and every endpoint shares the
 * instance's maps. Codes minted by authorize are spent by token, and the tokens that token issues
 * are then read by userinfo, revoke and account.
 */
package auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's sign-in services, for runs and tests on this machine (not the real
 * servers): the OIDC server (authorization endpoint that redirects back with a code for the
 * request's state, token endpoint with the authorization_code grant checked against the PKCE
 * verifier, the refresh_token and password grants, token revocation), the email auth API
 * (POST /api/v1/auth/email/{login|register|verify-registration|forgot-password|reset-password}),
 * the OIDC userinfo endpoint (sub and email of a bearer access token)
 * and the account API (DELETE /api/v1/account). Users, codes and tokens live in memory only.
 * The app reaches it through anydisplay.auth.base, anydisplay.emailauth.base and
 * anydisplay.account.base. Start: java auth.AuthStub [port] (see the README).
 */
public final class AuthStub {
    static final String OIDC = "/realms/app/protocol/openid-connect";

    /** A user: email, password (null for provider sign-ins), subject and the provider it came from. */
    public static final class User {
        public final String email;
        public final String sub;
        public final String provider;
        public volatile String password;

        User(String email, String password, String provider) {
            this.email = email;
            this.password = password;
            this.provider = provider;
            this.sub = "stub-" + Integer.toHexString(email.hashCode());
        }
    }

    /** An issued authorization code and what the token endpoint checks it against. */
    private static final class Grant {
        final User user;
        final String clientId;
        final String redirectUri;
        final String challenge;
        final String method;
        final String nonce;

        Grant(User user, String clientId, String redirectUri, String challenge, String method, String nonce) {
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.challenge = challenge;
            this.method = method;
            this.nonce = nonce;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Codes sent by register and forgot-password, by email (the real service mails them). */
    public final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    private final Map<String, String> pendingPasswords = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, User> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public AuthStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route(OIDC + "/auth", this::authorize);
        route(OIDC + "/token", this::token);
        route(OIDC + "/revoke", this::revoke);
        route(OIDC + "/userinfo", this::userinfo);
        route("/api/v1/auth/email/", this::email);
        route("/api/v1/account", this::account);
        server.start();
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    // A request the stand-in cannot read (e.g. a body that is not JSON) gets 400.
    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a user who signs in by email and password. */
    public User addUser(String email, String password) {
        User user = new User(email.trim().toLowerCase(), password, "email");
        users.put(user.email, user);
        return user;
    }

    public boolean isRefreshTokenActive(String token) {
        return refreshTokens.containsKey(token);
    }

    // GET auth?response_type=code&client_id&redirect_uri&state&code_challenge...: there is no
    // login page; the provider named by kc_idp_hint signs in its own user at once.
    private void authorize(HttpExchange exchange) throws Exception {
        Map<String, String> q = parseForm(exchange.getRequestURI().getRawQuery());
        // Any redirect_uri is accepted and redirected to, and no scope is required. A real OIDC
        // server only redirects to the client's registered URIs and rejects an authorization
        // request whose scope lacks openid.
        String redirect = q.get("redirect_uri");
        if (redirect == null || !"code".equals(q.get("response_type")) || q.get("client_id") == null) {
            send(exchange, 400, new JSONObject().put("error", "invalid_request"));
            return;
        }
        String provider = q.getOrDefault("kc_idp_hint", "email");
        String email = q.getOrDefault("login_hint", provider + ".user@example.com").toLowerCase();
        User user = users.computeIfAbsent(email, e -> new User(e, null, provider));
        String code = newToken();
        codes.put(code, new Grant(user, q.get("client_id"), redirect, q.get("code_challenge"),
                q.getOrDefault("code_challenge_method", "plain"), q.get("nonce")));
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (q.get("state") != null ? "&state=" + enc(q.get("state")) : "");
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws Exception {
        Map<String, String> form = parseForm(body(exchange));
        // The request method is never checked here, while OAuth 2.0 requires POST at the token
        // endpoint. No grant authenticates the client either: the password and refresh_token
        // grants ignore client_id, and authorization_code only compares it with the one the code
        // was issued to.
        String grantType = String.valueOf(form.get("grant_type"));
        User user = null;
        String nonce = null;
        switch (grantType) {
            case "authorization_code": {
                Grant grant = codes.remove(String.valueOf(form.get("code")));
                if (grant != null && grant.redirectUri.equals(form.get("redirect_uri"))
                        && grant.clientId.equals(form.get("client_id"))
                        && pkceMatches(grant, form.get("code_verifier"))) {
                    user = grant.user;
                    nonce = grant.nonce;
                }
                break;
            }
            case "refresh_token":
                user = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
                break;
            case "password": {
                User found = users.get(String.valueOf(form.get("username")).trim().toLowerCase());
                if (found != null && found.password != null && found.password.equals(form.get("password"))) {
                    user = found;
                }
                break;
            }
            default:
                send(exchange, 400, new JSONObject().put("error", "unsupported_grant_type"));
                return;
        }
        if (user == null) {
            send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
            return;
        }
        send(exchange, 200, tokens(user, nonce));
    }

    private static boolean pkceMatches(Grant grant, String verifier) {
        if (grant.challenge == null) return verifier == null;
        if (verifier == null) return false;
        if (!"S256".equals(grant.method)) return grant.challenge.equals(verifier);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return grant.challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
        } catch (Exception e) {
            return false;
        }
    }

    private void revoke(HttpExchange exchange) throws Exception {
        Map<String, String> form = parseForm(body(exchange));
        String token = String.valueOf(form.get("token"));
        refreshTokens.remove(token);
        accessTokens.remove(token);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private User bearer(HttpExchange exchange) {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        return auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
    }

    // GET userinfo with the bearer access token: the user's sub and email (the relay stand-in asks it).
    private void userinfo(HttpExchange exchange) throws Exception {
        User user = bearer(exchange);
        if (user == null) {
            send(exchange, 401, new JSONObject().put("error", "invalid_token"));
            return;
        }
        send(exchange, 200, new JSONObject().put("sub", user.sub).put("email", user.email));
    }

    private void email(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new JSONObject().put("message", "method_not_allowed"));
            return;
        }
        String step = exchange.getRequestURI().getPath().substring("/api/v1/auth/email/".length());
        JSONObject in = new JSONObject(body(exchange));
        String email = in.optString("email").trim().toLowerCase();
        String password = in.optString("password", null);
        String code = in.optString("code", null);
        User user = users.get(email);
        switch (step) {
            case "login":
                if (user != null && user.password != null && user.password.equals(password)) {
                    send(exchange, 200, tokens(user, null));
                } else {
                    send(exchange, 401, new JSONObject().put("message", "invalid_credentials"));
                }
                return;
            case "register":
                if (email.isEmpty() || user != null) {
                    send(exchange, 409, new JSONObject().put("message", "email_in_use"));
                    return;
                }
                if (password != null) pendingPasswords.put(email, password);
                send(exchange, 200, new JSONObject().put("sent", mailCode(email)));
                return;
            case "verify-registration":
                if (code == null || !code.equals(mailedCodes.get(email))) {
                    send(exchange, 400, new JSONObject().put("message", "invalid_code"));
                    return;
                }
                mailedCodes.remove(email);
                String chosen = password != null ? password : pendingPasswords.get(email);
                pendingPasswords.remove(email);
                send(exchange, 200, tokens(addUser(email, chosen), null));
                return;
            case "forgot-password":
                // Like the real service, an unknown address gets the same answer.
                if (user != null) mailCode(email);
                send(exchange, 200, new JSONObject().put("sent", true));
                return;
            case "reset-password":
                if (user == null || code == null || !code.equals(mailedCodes.get(email)) || password == null) {
                    send(exchange, 400, new JSONObject().put("message", "invalid_code"));
                    return;
                }
                mailedCodes.remove(email);
                user.password = password;
                send(exchange, 200, new JSONObject().put("reset", true));
                return;
            default:
                send(exchange, 404, new JSONObject().put("message", "not_found"));
        }
    }

    // DELETE /api/v1/account {email}, as the bearer's user.
    private void account(HttpExchange exchange) throws Exception {
        if (!"DELETE".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new JSONObject().put("message", "method_not_allowed"));
            return;
        }
        User user = bearer(exchange);
        String text = body(exchange);
        if (user == null) {
            send(exchange, 401, new JSONObject().put("message", "unauthorized"));
            return;
        }
        String email = text.isEmpty() ? null : new JSONObject(text).optString("email", null);
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            send(exchange, 403, new JSONObject().put("message", "email_mismatch"));
            return;
        }
        users.remove(user.email);
        accessTokens.values().removeIf(u -> u == user);
        refreshTokens.values().removeIf(u -> u == user);
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private boolean mailCode(String email) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        mailedCodes.put(email, code);
        System.out.println("[auth stand-in] code for " + email + ": " + code);
        return true;
    }

    /**
     * A token response: opaque access and refresh tokens and an unsigned ID token (with the
     * authorization request's nonce, when it had one).
     */
    private JSONObject tokens(User user, String nonce) throws Exception {
        String access = newToken();
        String refresh = newToken();
        // These maps never expire an entry, so an access or refresh token stays usable long after
        // the 300 s that expires_in and exp announce, unlike a real server, which rejects an
        // expired token.
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        long now = System.currentTimeMillis() / 1000;
        // aud is fixed whatever client_id asked for, while an OIDC ID token names the requesting
        // client in aud. The scope in the response below is likewise fixed, not the scope that was
        // requested.
        JSONObject claims = new JSONObject().put("iss", baseUrl() + "/realms/app").put("sub", user.sub)
                .put("aud", "anydisplay-android").put("iat", now).put("exp", now + 300)
                .put("email", user.email).put("identity_provider", user.provider)
                .put("name", user.email.substring(0, user.email.indexOf('@') < 0 ? user.email.length() : user.email.indexOf('@')));
        if (nonce != null) claims.put("nonce", nonce);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("id_token", idToken).put("token_type", "Bearer").put("expires_in", 300)
                .put("scope", "openid profile email offline_access");
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, JSONObject json) throws Exception {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AuthStub stub = new AuthStub(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
        if (args.length > 2) stub.addUser(args[1], args[2]);
        System.out.println("[auth stand-in] listening on " + stub.baseUrl());
    }
}
