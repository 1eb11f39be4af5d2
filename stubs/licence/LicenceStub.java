package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the licence server, for runs and tests on this machine (not the real server):
 * GET /api/v1/licenses/account (and its /bind) always refuses with 403 and a message, so no
 * account here ever holds a plan or module. The app reaches it through anydisplay.license.base.
 * Start: java licence.LicenceStub [port] (see the README).
 */
public final class LicenceStub {
    /** How many licence lookups were refused. */
    public final AtomicInteger refused = new AtomicInteger();
    private final HttpServer server;

    public LicenceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/licenses/account", this::refuse);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        refused.incrementAndGet();
        byte[] body = "{\"message\":\"license_not_found\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenceStub stub = new LicenceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println("[licence stand-in] listening on " + stub.baseUrl());
    }
}
