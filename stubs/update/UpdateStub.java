package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * STAND-IN for the app's two update servers, for runs and tests on this machine (not the real
 * ones): the update policy API, GET /api/v1/apps/anydisplay/android (latestBuild,
 * minSupportedBuild, updateType, latestVersion), and the CDN's release file, GET
 * /any-display/nogms/latest.json (versionCode, versionName, downloadUrl under its own
 * /any-display/, minSupportedVersionCode). Both answer with the release and policy it is started
 * with; nothing else is fixed. The app reaches it through anydisplay.update.base and
 * anydisplay.cdn.base (both set to its address). Start: java update.UpdateStub port latestBuild
 * latestVersion minSupportedBuild optional|force (see the README).
 */
public final class UpdateStub {
    private final HttpServer server;

    private final int latestBuild;
    private final String latestVersion;
    private final int minSupportedBuild;
    private final String updateType;

    public UpdateStub(int port, int latestBuild, String latestVersion, int minSupportedBuild, String updateType)
            throws IOException {
        this.latestBuild = latestBuild;
        this.latestVersion = latestVersion;
        this.minSupportedBuild = minSupportedBuild;
        this.updateType = updateType;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/apps/anydisplay/android", exchange -> send(exchange, false));
        server.createContext("/any-display/nogms/latest.json", exchange -> send(exchange, true));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The policy, or with [release] the CDN's latest.json, for the release it was started with. */
    private void send(HttpExchange exchange, boolean release) throws IOException {
        JSONObject answer;
        try {
            answer = release
                    ? new JSONObject().put("versionCode", latestBuild).put("versionName", latestVersion)
                            .put("downloadUrl", baseUrl() + "/any-display/nogms/anydisplay-" + latestVersion + ".apk")
                            .put("minSupportedVersionCode", minSupportedBuild)
                    : new JSONObject().put("latestBuild", latestBuild).put("minSupportedBuild", minSupportedBuild)
                            .put("updateType", updateType).put("latestVersion", latestVersion);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateStub stub = new UpdateStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2],
                Integer.parseInt(args[3]), args[4]);
        System.out.println("[update stand-in] listening on " + stub.baseUrl());
    }
}
