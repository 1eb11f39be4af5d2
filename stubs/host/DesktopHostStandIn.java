package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import net.obvolia.anydisplay.protocol.MessageEnvelope;

/**
 * STAND-IN for the desktop host program (not the real one, which can't be had here). It listens on
 * 127.0.0.1 at the port the setting anydisplay.host.port gives (34568, the app's control port, by
 * default) and speaks the app's control protocol, one JSON line at a time: {"type":"probe"} gets
 * one server-info line (name, platform, mid, login, aid, asub; no paid tier, no modules), a
 * handshake envelope gets a config envelope shaped as ConfigMessage reads it, ping gets pong, bye
 * ends the connection. It can also ask the app to connect: connectRequest sends a connect-request
 * to the app's own TCP server and returns its one-line answer. No video yet.
 *
 * Settings (system properties): anydisplay.host.port, anydisplay.stub.name, anydisplay.stub.mid,
 * anydisplay.stub.login (1 = signed in), anydisplay.stub.aid, anydisplay.stub.asub.
 * Start: see the README; `connect PORT` as arguments sends one connect-request to PORT instead.
 */
public final class DesktopHostStandIn implements AutoCloseable {
    public final String name;
    public final String machineId;
    public final int login;
    public final String accountId;
    public final String accountSubject;
    private final ServerSocket server;
    /** The deck side (DeckStandIn): it sees each message first. */
    public final DeckStandIn deck = new DeckStandIn(this);
    private final Thread acceptThread;

    public DesktopHostStandIn(int port, String name, String machineId, int login, String accountId,
            String accountSubject) throws IOException {
        this.name = name;
        this.machineId = machineId;
        this.login = login;
        this.accountId = accountId;
        this.accountSubject = accountSubject;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptThread = new Thread(this::acceptLoop, "host-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The stand-in with the identity the system properties give. */
    public static DesktopHostStandIn fromSettings() throws IOException {
        return new DesktopHostStandIn(Integer.getInteger("anydisplay.host.port", 34568),
                System.getProperty("anydisplay.stub.name", "Desktop stand-in"),
                System.getProperty("anydisplay.stub.mid", "stand-in-machine"),
                Integer.getInteger("anydisplay.stub.login", 1),
                System.getProperty("anydisplay.stub.aid", ""),
                System.getProperty("anydisplay.stub.asub", ""));
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "host-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(line);
                String type = message.optString("type");
                String payload = message.optString("payload", "");
                if (deck.answer(type, payload, out)) {
                    continue;
                }
                String reply;
                if (type.equals("probe")) {
                    reply = serverInfo().toString();
                } else if (type.equals("handshake")) {
                    reply = new MessageEnvelope("config", config(new JSONObject(payload)).toString()).toJson();
                } else if (type.equals("ping")) {
                    reply = new MessageEnvelope("pong", payload).toJson();
                } else if (type.equals("bye")) {
                    return;
                } else {
                    continue;
                }
                out.write(reply + "\n");
                out.flush();
            }
        } catch (Exception e) {
            System.err.println("stand-in: connection ended: " + e);
        }
    }

    /** The probe's answer, read by ConnectActivity.probeUsbHost; no tier, so no paid plan. */
    public JSONObject serverInfo() throws org.json.JSONException {
        return new JSONObject().put("type", "server-info").put("name", name).put("platform", "linux")
                .put("mid", machineId).put("login", login).put("aid", accountId).put("asub", accountSubject);
    }

    /** A config as ConfigMessage.fromJson reads it, sized from the handshake; no tier, no video. */
    static JSONObject config(JSONObject handshake) throws org.json.JSONException {
        return new JSONObject().put("width", handshake.optInt("maxWidth", 1920))
                .put("height", handshake.optInt("maxHeight", 1080)).put("fps", 60).put("bitrate", 8000000)
                .put("mode", handshake.optString("mode", "extend")).put("videoEnabled", false)
                .put("hostPlatform", "linux");
    }

    /** Asks the app to connect: one connect-request to its own TCP server, returns its answer line. */
    public String connectRequest(int appPort, String mode) throws IOException, org.json.JSONException {
        JSONObject request = new JSONObject().put("type", "connect-request").put("host", "127.0.0.1")
                .put("mode", mode).put("mid", machineId).put("login", login).put("aid", accountId)
                .put("asub", accountSubject).put("name", name);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), appPort)) {
            s.setSoTimeout(10000);
            s.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("connect")) {
            DesktopHostStandIn once = new DesktopHostStandIn(0, System.getProperty("anydisplay.stub.name", "Desktop stand-in"),
                    System.getProperty("anydisplay.stub.mid", "stand-in-machine"), Integer.getInteger("anydisplay.stub.login", 1),
                    System.getProperty("anydisplay.stub.aid", ""), System.getProperty("anydisplay.stub.asub", ""));
            System.out.println(once.connectRequest(Integer.parseInt(args[1]), "extend"));
            once.close();
            return;
        }
        DesktopHostStandIn host = fromSettings();
        System.out.println("desktop host stand-in listening on 127.0.0.1:" + host.port());
        host.acceptThread.join();
    }
}
