/*
 * Each HTTP request goes through the dispatcher to route, which turns any exception into a 400.
 * Device calls need a bearer token, which account resolves through the sign-in server's userinfo
 * endpoint. Room ends and device-events sockets are WebSocket listeners that share the devices,
 * rooms and eventSockets maps.
 */
package relay;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the relay server, for runs and tests on this machine (not the real relay), on
 * okhttp's MockWebServer. It does the relay's work in memory: device presence
 * (PUT/DELETE /v1/devices/{id}?product=...), the account's device list (GET /v1/devices), connect
 * requests (POST /v1/devices/{id}/connections makes a room with a secret and queues the request,
 * which the target takes with its long poll GET /v1/devices/{id}/requests, 204 when none came,
 * and hears of on its device-events WebSocket /v1/devices/{id}/events/ws), and rooms
 * (/v1/rooms/{id}/ws?role=host|viewer&secret=...) that join their two ends and forward each line
 * between them. The account is the one the sign-in stand-in's userinfo gives for the bearer token.
 * The app reaches it through anydisplay.relay.base. Start: java relay.RelayStub [port] [auth base]
 * (see the README).
 */
public final class RelayStub {
    /** Presence older than this shows the device offline (the app refreshes it every 30 s). */
    static final long PRESENCE_MS = 90_000;

    static final class Device {
        final String id;
        final String account;
        volatile JSONObject info;
        volatile long seenAt;
        final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();

        Device(String id, String account) {
            this.id = id;
            this.account = account;
        }
    }

    /** A room: its secret and the two ends once they joined. */
    public static final class Room {
        public final String id;
        final String secret;
        public volatile WebSocket host;
        public volatile WebSocket viewer;

        Room(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** Device-events sockets that sent a valid token: socket -> {account, device id}. */
    private final Map<WebSocket, String[]> eventSockets = new ConcurrentHashMap<>();
    /** How long the requests long poll waits before its 204. */
    public volatile long pollMillis = 25_000;
    private final String authBase;
    private final OkHttpClient http = new OkHttpClient();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();

    public RelayStub(int port, String authBase) throws IOException {
        this.authBase = authBase.replaceAll("/+$", "");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return route(request);
                } catch (Exception e) {
                    return error(400, "bad_request");
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    private MockResponse route(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        String method = request.getMethod();
        if (path.size() == 4 && path.get(0).equals("v1") && path.get(1).equals("rooms") && path.get(3).equals("ws")) {
            return joinRoom(path.get(2), url.queryParameter("role"), url.queryParameter("secret"));
        }
        if (path.size() == 5 && path.get(3).equals("events") && path.get(4).equals("ws")) {
            return new MockResponse().withWebSocketUpgrade(new EventsEnd(path.get(2)));
        }
        if (path.size() < 2 || !path.get(0).equals("v1") || !path.get(1).equals("devices")) {
            return error(404, "not_found");
        }
        String account = account(request.getHeader("Authorization"));
        if (account == null) return error(401, "unauthorized");
        String product = url.queryParameter("product");
        if (path.size() == 2 && method.equals("GET")) return list(account, product);
        String id = path.get(2);
        Device device = devices.get(id);
        if (device != null && !device.account.equals(account)) return error(403, "forbidden");
        if (path.size() == 3 && method.equals("PUT")) return register(id, account, product, new JSONObject(request.getBody().readUtf8()));
        if (device == null) return error(404, "device_not_found");
        if (path.size() == 3 && method.equals("DELETE")) {
            devices.remove(id);
            changed(account);
            return new MockResponse().setResponseCode(204);
        }
        if (path.size() == 4 && path.get(3).equals("requests") && method.equals("GET")) {
            JSONObject next = device.requests.poll(pollMillis, TimeUnit.MILLISECONDS);
            return next == null ? new MockResponse().setResponseCode(204) : json(200, next);
        }
        if (path.size() == 4 && path.get(3).equals("connections") && method.equals("POST")) {
            return connect(device, new JSONObject(request.getBody().readUtf8()));
        }
        return error(405, "method_not_allowed");
    }

    private MockResponse register(String id, String account, String product, JSONObject body) throws Exception {
        Device device = devices.computeIfAbsent(id, key -> new Device(key, account));
        boolean news = device.info == null || System.currentTimeMillis() - device.seenAt > PRESENCE_MS;
        device.info = body.put("product", product == null ? body.optString("product") : product);
        device.seenAt = System.currentTimeMillis();
        if (news) changed(account);
        return new MockResponse().setResponseCode(204);
    }

    private MockResponse list(String account, String product) throws Exception {
        JSONArray list = new JSONArray();
        for (Device device : devices.values()) {
            JSONObject info = device.info;
            if (!device.account.equals(account) || (product != null && !product.equals(info.optString("product")))) continue;
            list.put(new JSONObject().put("id", device.id).put("name", info.optString("name", device.id))
                    .put("platform", info.optString("platform", "unknown"))
                    .put("capabilities", info.optJSONArray("capabilities") != null ? info.optJSONArray("capabilities") : new JSONArray())
                    .put("online", System.currentTimeMillis() - device.seenAt <= PRESENCE_MS));
        }
        return json(200, new JSONObject().put("devices", list));
    }

    // A room for the requester (the body: its id, name and platform) and the target's request.
    private MockResponse connect(Device target, JSONObject requester) throws Exception {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        Room room = new Room(UUID.randomUUID().toString(), Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        rooms.put(room.id, room);
        JSONObject request = new JSONObject().put("roomId", room.id).put("secret", room.secret).put("requester", requester);
        target.requests.add(request);
        String event = "{\"type\":\"connect-request\",\"payload\":" + request + "}";
        eventSockets.forEach((socket, owner) -> {
            if (owner[0].equals(target.account) && owner[1].equals(target.id)) socket.send(event);
        });
        return json(200, new JSONObject().put("roomId", room.id).put("secret", room.secret));
    }

    // Tells the account's device-events sockets that its device list changed.
    private void changed(String account) {
        String event = "{\"type\":\"devices-changed\"}";
        eventSockets.forEach((socket, owner) -> {
            if (owner[0].equals(account)) socket.send(event);
        });
    }

    private MockResponse joinRoom(String id, String role, String secret) {
        Room room = rooms.get(id);
        if (room == null || secret == null || !room.secret.equals(secret)) {
            return error(403, "room_forbidden");
        }
        if (!"host".equals(role) && !"viewer".equals(role)) return error(400, "bad_role");
        return new MockResponse().withWebSocketUpgrade(new RoomEnd(room, role.equals("host")));
    }

    /** One end of a room: lines go to the other end; "ready" once both are in. */
    private final class RoomEnd extends WebSocketListener {
        final Room room;
        final boolean host;

        RoomEnd(Room room, boolean host) {
            this.room = room;
            this.host = host;
        }

        WebSocket other() {
            return host ? room.viewer : room.host;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            WebSocket other;
            synchronized (room) {
                if (host) room.host = socket;
                else room.viewer = socket;
                other = other();
            }
            if (other != null) {
                String ready = "{\"type\":\"ready\"}";
                other.send(ready);
                socket.send(ready);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            WebSocket other = other();
            if (other != null) other.send(text);
            else socket.send("{\"type\":\"error\",\"code\":\"peer_unavailable\"}");
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
            leave(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            leave(socket);
        }

        // The room ends with either end: the other end is closed.
        private void leave(WebSocket socket) {
            WebSocket other;
            synchronized (room) {
                if ((host ? room.host : room.viewer) != socket) return;
                other = other();
                room.host = null;
                room.viewer = null;
                rooms.remove(room.id);
            }
            if (other != null) other.close(1000, "peer-left");
        }
    }

    /** A device-events socket: its first frame {"type":"auth","token":...} names the account. */
    private final class EventsEnd extends WebSocketListener {
        final String deviceId;

        EventsEnd(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (eventSockets.containsKey(socket)) return;
            String account;
            try {
                account = account("Bearer " + new JSONObject(text).optString("token"));
            } catch (Exception e) {
                account = null;
            }
            Device device = devices.get(deviceId);
            if (account == null || (device != null && !device.account.equals(account))) {
                socket.close(1008, "unauthorized");
                return;
            }
            eventSockets.put(socket, new String[] {account, deviceId});
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            eventSockets.remove(socket);
            socket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            eventSockets.remove(socket);
        }
    }

    /** The account (the sign-in stand-in's subject) that the bearer token names, or null. */
    private String account(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Request request = new Request.Builder().url(authBase + "/realms/app/protocol/openid-connect/userinfo")
                .header("Authorization", authorization).build();
        try (Response response = http.newCall(request).execute()) {
            return response.isSuccessful() ? new JSONObject(response.body().string()).optString("sub", null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static MockResponse error(int code, String error) {
        return json(code, "{\"error\":\"" + error + "\"}");
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    public static void main(String[] args) throws IOException {
        RelayStub relay = new RelayStub(args.length > 0 ? Integer.parseInt(args[0]) : 8183,
                args.length > 1 ? args[1] : System.getProperty("anydisplay.auth.base", "http://127.0.0.1:8180"));
        System.out.println("[relay stand-in] listening on " + relay.baseUrl());
    }
}
