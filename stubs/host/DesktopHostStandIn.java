package host;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import net.obvolia.anydisplay.protocol.MessageEnvelope;

/**
 * STAND-IN for the desktop host program (not the real one, which can't be had here). It listens on
 * 127.0.0.1 at the port the setting anydisplay.host.port gives (34568, the app's control port, by
 * default) and speaks the app's control protocol, one JSON line at a time: {"type":"probe"} gets
 * one server-info line (name, platform, mid, login, aid, asub; no paid tier, no modules), a
 * handshake envelope gets a config envelope shaped as ConfigMessage reads it, ping gets pong, bye
 * ends the connection. It can also ask the app to connect: connectRequest sends a connect-request
 * to the app's own TCP server and returns its one-line answer.
 *
 * After the config it streams video in the framing of the stream mode it announced: for
 * native-direct-tcp it listens on the config's videoPort, and each key-frame request (the app's
 * "PLI\n") gets a configuration packet (start codes, SPS, PPS), a key access unit (IDR slice) and
 * a few delta ones, each as a 4-byte length, a flags byte (1 = key frame, 2 = configuration) and
 * the bytes; the input the app sends back on that link (17-byte InputEvents, pen packets) is
 * decoded and logged. On command (send, or a line on standard input when run from main) it sends
 * busy, license-required, usage-revoked or bye. For native-direct (UDP) it sends access units (the
 * key ones with SPS and PPS) to the app's video port (streamUdp); for webrtc it is the far peer
 * through the org.webrtc stand-in (HostPeer). The remote-control and webcam messages go to
 * RemoteWebcamStandIn (remote).
 * It reports no paid tier: only test code sets the tier field.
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
    /** The paid tier reported in server-info and config; null (no paid plan) unless a test sets it. */
    public volatile String tier;
    /** The stream mode the config announces. */
    public volatile String streamMode = "native-direct-tcp";
    /** What the host received, decoded, in order ("handshake {..}", "input touch_down 0.5 0.5", "bye"). */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The open control connections, for the commands. */
    private final List<Writer> controls = new CopyOnWriteArrayList<>();
    private ServerSocket videoServer;
    /** The WebRTC side of the last webrtc session (HostPeer), once its handshake came. */
    public volatile HostPeer peer;
    /** The remote-control and webcam parts. */
    public final RemoteWebcamStandIn remote = new RemoteWebcamStandIn();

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
        remote.close();
        synchronized (this) {
            if (videoServer != null) videoServer.close();
        }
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
        Writer out = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            controls.add(out);
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(line);
                String type = message.optString("type");
                String payload = message.optString("payload", "");
                if (!type.equals("probe")) log(type + " " + payload);
                if (deck.answer(type, payload, out)) {
                    continue;
                }
                if (type.equals("bye")) {
                    if (peer != null) peer.close();
                    return;
                }
                handle(type, payload, out);
            }
        } catch (Exception e) {
            System.err.println("stand-in: connection ended: " + e);
        } finally {
            controls.remove(out);
        }
    }

    /** One control message, answered on out. Handlers of further types and stream modes hook in here. */
    void handle(String type, String payload, Writer out) throws Exception {
        String reply = remote.handle(type, payload, out, () -> sessionConfig(remote.handshake));
        if (reply != null) {
            if (!reply.isEmpty()) write(out, reply);
            return;
        }
        switch (type) {
            case "probe":
                write(out, serverInfo().toString());
                break;
            case "handshake":
                JSONObject handshake = new JSONObject(payload);
                remote.control = out;
                JSONObject config = remote.config(sessionConfig(handshake), handshake);
                write(out, new MessageEnvelope("config", config.toString()).toJson());
                if (streamMode.equals("webrtc")) {
                    peer = new HostPeer(this, out);
                } else if (streamMode.equals("native-direct")) {
                    streamUdp(config.getInt("videoPort"), out);
                }
                break;
            case "signaling":
                if (peer != null) peer.onSignaling(new JSONObject(payload));
                break;
            case "ping":
                write(out, new MessageEnvelope("pong", payload).toJson());
                break;
            case "latency-ping":
                write(out, new MessageEnvelope("latency-pong", payload).toJson());
                break;
            default:
                break;
        }
    }

    static void write(Writer out, String line) throws IOException {
        synchronized (out) {
            out.write(line + "\n");
            out.flush();
        }
    }

    /** Sends one envelope (busy, license-required, usage-revoked, bye ...) on every open control connection. */
    public void send(String type, String payload) throws IOException {
        for (Writer out : controls) {
            write(out, new MessageEnvelope(type, payload).toJson());
        }
    }

    void log(String entry) {
        received.add(entry);
        System.out.println("stand-in: " + entry);
    }

    /** The probe's answer, read by ConnectActivity.probeUsbHost; no tier, so no paid plan. */
    public JSONObject serverInfo() throws org.json.JSONException {
        return new JSONObject().put("type", "server-info").put("name", name).put("platform", "linux")
                .put("mid", machineId).put("login", login).put("aid", accountId).put("asub", accountSubject)
                .putOpt("tier", tier);
    }

    /** A config as ConfigMessage.fromJson reads it, sized from the handshake; no tier, no video. */
    static JSONObject config(JSONObject handshake) throws org.json.JSONException {
        return new JSONObject().put("width", handshake.optInt("maxWidth", 1920))
                .put("height", handshake.optInt("maxHeight", 1080)).put("fps", 60).put("bitrate", 8000000)
                .put("mode", handshake.optString("mode", "extend")).put("videoEnabled", false)
                .put("hostPlatform", "linux");
    }

    /** This host's config: the stream mode, its video port and the tier, when one is set. */
    JSONObject sessionConfig(JSONObject handshake) throws Exception {
        JSONObject config = config(handshake).put("streamMode", streamMode).put("videoEnabled", true).putOpt("tier", tier);
        if (streamMode.equals("native-direct")) {
            try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                return config.put("videoPort", free.getLocalPort());
            }
        }
        return streamMode.equals("native-direct-tcp") ? config.put("videoPort", videoPort()) : config;
    }

    /**
     * native-direct (UDP): the app binds the video port itself and says HELLO to the host at that
     * port, which on one machine is its own socket; so while the session is open (30 s at most) the
     * frames go to 127.0.0.1 at that port unasked, ten a second, a key one each second, one packet
     * each (frame id, fragment 0 of 1, flags 1 = key frame, the access unit).
     */
    private void streamUdp(int port, Writer out) {
        Thread t = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                for (int id = 0; controls.contains(out) && id < 300; id++) {
                    byte[] unit = id % 10 == 0 ? accessUnit(SPS, PPS, IDR) : accessUnit(DELTA);
                    ByteBuffer packet = ByteBuffer.allocate(9 + unit.length).putInt(id).putShort((short) 0)
                            .putShort((short) 1).put((byte) (id % 10 == 0 ? 1 : 0)).put(unit);
                    socket.send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getLoopbackAddress(), port));
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                log("udp video ended: " + e);
            }
        }, "host-stand-in-udp");
        t.setDaemon(true);
        t.start();
    }

    /** The native-direct-tcp video link: opened with the first session, one connection at a time. */
    synchronized int videoPort() throws IOException {
        if (videoServer == null) {
            videoServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (!videoServer.isClosed()) {
                    try {
                        streamVideo(videoServer.accept());
                    } catch (IOException e) {
                        // closed, or the app went
                    }
                }
            }, "host-stand-in-video");
            t.setDaemon(true);
            t.start();
        }
        return videoServer.getLocalPort();
    }

    /** The SPS, PPS, IDR and non-IDR slice NAL units this host makes (one header byte, then bytes). */
    public static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0x8C, (byte) 0x8D, 0x40, 0x50};
    public static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    public static final byte[] IDR = {0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xFF, 0x12, 0x34};
    public static final byte[] DELTA = {0x41, (byte) 0x9A, 0x02, 0x04, 0x08, 0x10};

    private static byte[] accessUnit(byte[]... nals) {
        ByteBuffer unit = ByteBuffer.allocate(nals.length * 4 + java.util.Arrays.stream(nals).mapToInt(n -> n.length).sum());
        for (byte[] nal : nals) unit.put(new byte[] {0, 0, 0, 1}).put(nal);
        return unit.array();
    }

    /** Each key-frame request gets the parameter sets, a key access unit and three delta ones; input is decoded and logged. */
    private void streamVideo(Socket socket) throws IOException {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            int first;
            while ((first = in.read()) >= 0) {
                if (first == 'P') {
                    in.readFully(new byte[3]);
                    frame(out, accessUnit(SPS, PPS), 2);
                    frame(out, accessUnit(IDR), 1);
                    for (int i = 0; i < 3; i++) frame(out, accessUnit(DELTA), 0);
                    continue;
                }
                if (first > 7 && first != 0xAD) {
                    log("unknown input byte " + first);
                    return;
                }
                byte[] bytes = new byte[first == 0xAD ? 44 : 17];
                bytes[0] = (byte) first;
                in.readFully(bytes, 1, bytes.length - 1);
                logInput(bytes);
            }
        }
    }

    /** One input message of the app: a 17-byte InputEvent or a pen packet, logged decoded. */
    void logInput(byte[] bytes) {
        ByteBuffer f = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int type = f.get() & 0xFF;
        if (type <= 7 && bytes.length == 17) {
            log("input " + INPUT_TYPES[type] + " " + f.getFloat() + " " + f.getFloat() + " " + f.getFloat() + " " + f.getFloat());
        } else if (type == 0xAD) {
            log("pen phase " + bytes[4] + " tool " + bytes[5]);
        } else {
            log("data " + bytes.length + " bytes");
        }
    }

    private static final String[] INPUT_TYPES = {"touch_down", "touch_move", "touch_up", "scroll", "pinch", "pinch_end", "pinch_start", "double_click"};

    private static void frame(DataOutputStream out, byte[] unit, int flags) throws IOException {
        out.writeInt(unit.length);
        out.writeByte(flags);
        out.write(unit);
        out.flush();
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
        System.out.println("desktop host stand-in listening on 127.0.0.1:" + host.port()
                + "; type busy, license-required, usage-revoked or bye to send it");
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String command;
        while ((command = commands.readLine()) != null) {
            if (!command.isBlank()) host.send(command.trim(), "{}");
        }
        host.acceptThread.join();
    }
}
