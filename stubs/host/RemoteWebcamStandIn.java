package host;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import net.obvolia.anydisplay.protocol.MessageEnvelope;

/**
 * STAND-IN for the desktop host program's remote-control and webcam parts (not the real host),
 * used by DesktopHostStandIn. In a remote session the config carries a RemoteViewConfig with two
 * displays and a RemoteControlConfig (keyboard, desktop-input, display-mode switch, privacy: at
 * first the one the handshake's remoteControl asks for, resolution); the signaling messages
 * select-display, remote-resolution and remote-display-mode get a new config (the last two first
 * their result), and each desktop-input event is decoded and logged ("input kd KeyA"; a key with
 * modifier bits held "input kd KeyC 2"). In a webcam session the cameras and formats the
 * handshake offers are logged ("webcam-offer 0 640x480@30");
 * webcamControl sends a webcam-control; each webcam-status and each framed webcam sample (0xAC
 * header) the app sends back is logged. A test may make it leave display-mode requests unanswered
 * (answersDisplayMode).
 */
public final class RemoteWebcamStandIn {
    /** What it got, decoded, in order ("input md 0", "webcam-status stopped", "webcam-frame key 1234"). */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The two monitors: id, label, width, height. */
    static final Object[][] DISPLAYS = {{"display-1", "Left", 1920, 1080}, {"display-2", "Right", 1280, 1024}};
    private volatile String selected = "display-1";
    private volatile String resolution = "fit";
    private volatile boolean virtual = true;
    private volatile int fitWidth;
    private volatile int fitHeight;
    volatile Writer control;
    /** False for a host whose display-mode switch hangs: remote-display-mode is logged, not answered. */
    public volatile boolean answersDisplayMode = true;
    volatile JSONObject handshake;
    private ServerSocket link;

    /** The remote or webcam parts of a config; the fitted size is the handshake's until asked. */
    JSONObject config(JSONObject config, JSONObject handshake) throws Exception {
        // A connection's handshake asks for the virtual screen (privacy) or the host's own; its first config shows that one.
        JSONObject asked = handshake == this.handshake ? null : handshake.optJSONObject("remoteControl");
        if (asked != null && asked.optInt("version") >= 1) virtual = asked.optBoolean("privacy", virtual);
        this.handshake = handshake;
        if (fitWidth == 0) {
            fitWidth = handshake.optInt("maxWidth", 1920);
            fitHeight = handshake.optInt("maxHeight", 1080);
        }
        String mode = handshake.optString("mode");
        if (mode.equals("webcam")) {
            // The cameras the phone offers, each with its formats ("webcam-offer 0 640x480@30").
            JSONArray cameras = handshake.has("webcam") ? handshake.getJSONObject("webcam").getJSONArray("devices") : new JSONArray();
            for (int i = 0; i < cameras.length(); i++) {
                StringBuilder offer = new StringBuilder("webcam-offer " + cameras.getJSONObject(i).getString("deviceId"));
                JSONArray formats = cameras.getJSONObject(i).getJSONArray("formats");
                for (int j = 0; j < formats.length(); j++) {
                    JSONObject f = formats.getJSONObject(j);
                    offer.append(' ').append(f.getInt("width")).append('x').append(f.getInt("height")).append('@')
                            .append(f.getJSONArray("fps").join(","));
                }
                log(offer.toString());
            }
            if (config.optString("streamMode").equals("webrtc")) return config;
            return config.put("streamMode", "native-usb").put("videoPort", webcamPort());
        }
        if (!mode.equals("remote")) return config;
        JSONArray displays = new JSONArray();
        Object[] shown = DISPLAYS[0];
        for (Object[] d : DISPLAYS) {
            displays.put(new JSONObject().put("id", d[0]).put("label", d[1]).put("width", d[2]).put("height", d[3])
                    .put("primary", d[0].equals(selected)));
            if (d[0].equals(selected)) shown = d;
        }
        boolean own = resolution.equals("host") || !virtual;
        return config.put("width", own ? shown[2] : fitWidth).put("height", own ? shown[3] : fitHeight)
                .put("remoteView", new JSONObject().put("displays", displays))
                .put("remoteControl", new JSONObject().put("version", 1).put("keyboard", true).put("input", "desktop-input")
                        .put("displayModeSwitch", 1).put("privacy", virtual)
                        .put("resolution", new JSONObject().put("version", 1).put("mode", resolution)));
    }

    /**
     * A message of these modes on the control connection [out]: the reply lines (a config last),
     * or null when the type is none of them.
     */
    String handle(String type, String payload, Writer out, Callable<JSONObject> config) throws Exception {
        control = out;
        if (type.equals("desktop-input")) {
            JSONArray events = new JSONObject(payload).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                String t = e.getString("t");
                log("input " + t + " " + (t.equals("kd") || t.equals("ku") ? e.optString("code") + (e.optInt("mods") != 0 ? " " + e.optInt("mods") : "") : t.equals("txt") ? e.optString("s")
                        : t.equals("md") || t.equals("mu") ? e.opt("b") : e.opt("x") + " " + e.opt("y") + " " + e.opt("dx") + " " + e.opt("dy")));
            }
            return "";
        }
        if (type.equals("webcam-status")) {
            JSONObject status = new JSONObject(payload);
            log("webcam-status " + status.getString("state") + " " + status.optString("reason"));
            return "";
        }
        if (!type.equals("signaling")) return null;
        JSONObject message = new JSONObject(payload);
        String result = "";
        switch (message.getString("type")) {
            case "select-display":
                selected = message.getString("displayId");
                break;
            case "remote-resolution":
                resolution = message.getString("mode");
                if (message.has("width")) {
                    fitWidth = message.getInt("width");
                    fitHeight = message.getInt("height");
                }
                result = new MessageEnvelope("signaling", new JSONObject().put("type", "remote-resolution").put("ok", true)
                        .put("requestId", message.optInt("requestId")).toString()).toJson() + "\n";
                break;
            case "remote-display-mode":
                if (!answersDisplayMode) {
                    log("remote-display-mode " + message.getString("mode") + " unanswered");
                    return "";
                }
                virtual = message.getString("mode").equals("virtual");
                result = new MessageEnvelope("signaling", new JSONObject().put("type", "remote-display-mode").put("ok", true)
                        .toString()).toJson() + "\n";
                break;
            default:
                return null;
        }
        log(message.getString("type") + " " + message.optString("displayId", message.optString("mode")));
        return result + new MessageEnvelope("config", config(config.call(), handshake).toString()).toJson();
    }

    /** Sends a webcam-control (start, update or stop) on the last control connection. */
    public void webcamControl(String action, String deviceId, int width, int height, int fps) throws Exception {
        JSONObject payload = new JSONObject().put("webcamProtocolVersion", 1).put("action", action).put("deviceId", deviceId)
                .put("width", width).put("height", height).put("fps", fps);
        Writer out = control;
        synchronized (out) {
            out.write(new MessageEnvelope("webcam-control", payload.toString()).toJson() + "\n");
            out.flush();
        }
    }

    /** The webcam's video link (native-usb): key-frame requests are read, framed samples logged. */
    synchronized int webcamPort() throws IOException {
        if (link == null) {
            link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (!link.isClosed()) {
                    try (Socket s = link.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        for (int first; (first = in.read()) >= 0; ) {
                            if (first == 'P') in.readFully(new byte[3]);
                            else readWebcamFrame(in);
                        }
                    } catch (IOException e) {
                        // closed, or the app went
                    }
                }
            }, "host-stand-in-webcam");
            t.setDaemon(true);
            t.start();
        }
        return link.getLocalPort();
    }

    synchronized void close() throws IOException {
        if (link != null) link.close();
    }

    /** The rest of one framed webcam sample after its magic byte 0xAC: flags, orientation, reserved, length. */
    void readWebcamFrame(DataInputStream in) throws IOException {
        boolean key = in.readByte() == 1;
        in.readByte();
        in.readByte();
        byte[] sample = new byte[in.readInt()];
        in.readFully(sample);
        log("webcam-frame " + (key ? "key " : "delta ") + sample.length);
    }

    private void log(String entry) {
        log.add(entry);
        System.out.println("stand-in: " + entry);
    }

    /** The host stand-in by hand: prints what the remote and webcam sessions send; a line "webcam start|update|stop DEVICE W H FPS" sends that webcam-control. */
    public static void main(String[] args) throws Exception {
        DesktopHostStandIn host = DesktopHostStandIn.fromSettings();
        System.out.println("desktop host stand-in (remote, webcam) listening on 127.0.0.1:" + host.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                host.remote.webcamControl(w[1], w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            } catch (Exception e) {
                System.out.println("stand-in: not sent (" + e + "); type webcam start|update|stop DEVICE WIDTH HEIGHT FPS");
            }
        }
        host.close();
    }
}
