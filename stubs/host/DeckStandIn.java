package host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.obvolia.anydisplay.protocol.DeckButton;
import net.obvolia.anydisplay.protocol.DeckLayoutMessage;
import net.obvolia.anydisplay.protocol.DeckProfileSummary;
import net.obvolia.anydisplay.protocol.LicenseModules;
import net.obvolia.anydisplay.protocol.MessageEnvelope;

/**
 * STAND-IN for the deck side of the desktop host program (not the real one). DesktopHostStandIn
 * hands it each message first. It adds deck support to the probe's server-info, answers a handshake
 * in mode "deck" with a config that offers the deck and its own layout: profile "Streaming" (two
 * pages: Mic, Camera, Scene; Record, Live) and profile "Editing" (Cut, Undo), 3 x 2 keys. Each icon
 * is a small PNG drawn at run time, named by its SHA-1 and sent on deck-icon-request. A deck-press
 * (logged) toggles the key and comes back as deck-state; deck-page-select and deck-profile-select
 * send the new layout; push sends deck-replaced, deck-disconnect or deck-haptic-test on command. It reports no paid
 * plan: without the pad module a deck handshake gets license-required.
 */
public final class DeckStandIn {
    /** The host's plan; none unless a test sets one. Live stays locked below premium. */
    public volatile String tier;
    /** False plays a host too old for the deck: no "deck" in server-info or config. */
    public volatile boolean supported = true;
    /** Each press as "buttonId phase", in order. */
    public final List<String> presses = Collections.synchronizedList(new ArrayList<>());

    private final DesktopHostStandIn host;
    private final Map<String, String> icons = new HashMap<>();
    private final Map<String, Boolean> on = new HashMap<>();
    private volatile Writer deckOut;
    private String profile = "stream";
    private int page;

    public DeckStandIn(DesktopHostStandIn host) {
        this.host = host;
    }

    /** Answers a deck message (and the probe) on one connection; false leaves it to the host. */
    public boolean answer(String type, String payload, Writer out) throws IOException, JSONException {
        switch (type) {
            case "probe":
                JSONObject info = host.serverInfo().put("deck", supported);
                write(out, (tier == null ? info : info.put("tier", tier)).toString());
                return true;
            case "handshake":
                JSONObject handshake = new JSONObject(payload);
                if (!handshake.optString("mode").equals("deck")) return false;
                deckOut = out;
                JSONObject config = DesktopHostStandIn.config(handshake).put("tier", tier);
                Set<String> modules = LicenseModules.resolve(tier, null);
                if (supported && (modules == null || !modules.contains(LicenseModules.PAD))) {
                    send(out, "license-required", new JSONObject().put("tier", tier).toString());
                    return true;
                }
                send(out, "config", (supported ? config.put("deck", new JSONObject().put("supported", true)) : config).toString());
                if (supported) send(out, "deck-layout", layout());
                return true;
            case "deck-icon-request":
                JSONArray hashes = new JSONObject(payload).getJSONArray("hashes");
                for (int i = 0; i < hashes.length(); i++) {
                    String png = icons.get(hashes.getString(i));
                    if (png != null) send(out, "deck-icon", new JSONObject().put("hash", hashes.getString(i)).put("png", png).toString());
                }
                return true;
            case "deck-press":
                JSONObject press = new JSONObject(payload);
                String id = press.getString("buttonId");
                presses.add(id + " " + press.getString("phase"));
                System.out.println("deck stand-in: press " + id + " " + press.getString("phase"));
                if (!press.getString("phase").equals("down")) return true;
                boolean active;
                synchronized (this) {
                    active = !on.getOrDefault(id, false);
                    on.put(id, active);
                }
                JSONObject button = new JSONObject().put("id", id).put("active", active)
                        .put("label", label(id) + (active ? " on" : ""));
                send(out, "deck-state", new JSONObject().put("buttons", new JSONArray().put(button))
                        .put("feedback", new JSONObject().put("kind", "ok").put("buttonId", id)).toString());
                return true;
            case "deck-page-select":
                synchronized (this) {
                    int pages = profile.equals("stream") ? 2 : 1;
                    page = (page + (new JSONObject(payload).optString("target").equals("previous") ? pages - 1 : 1)) % pages;
                }
                send(out, "deck-layout", layout());
                return true;
            case "deck-profile-select":
                synchronized (this) {
                    profile = new JSONObject(payload).getString("profileId");
                    page = 0;
                }
                send(out, "deck-layout", layout());
                return true;
            default:
                return false;
        }
    }

    /** On command: sends deck-replaced, deck-disconnect or deck-haptic-test to the deck that is open. */
    public void push(String type) throws IOException {
        Writer out = deckOut;
        if (out != null) send(out, type, type.equals("deck-haptic-test") ? "{\"haptic\":\"click\",\"strength\":\"strong\",\"sound\":\"click\"}" : "{}");
    }

    private synchronized String layout() {
        String[][] keys = profile.equals("stream")
                ? (page == 0 ? new String[][] {{"mic", "Mic"}, {"camera", "Camera"}, {"scene", "Scene"}}
                        : new String[][] {{"record", "Record"}, {"live", "Live"}})
                : new String[][] {{"cut", "Cut"}, {"undo", "Undo"}};
        List<DeckButton> buttons = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            String id = keys[i][0];
            boolean active = on.getOrDefault(id, false);
            boolean locked = id.equals("live") && !"premium".equals(tier) && !"trial".equals(tier);
            buttons.add(new DeckButton(id, i % 3, i / 3, keys[i][1] + (active ? " on" : ""), "#FFFFFF", "#3B4252",
                    icon(id, i), active, false, "click", false, locked));
        }
        List<DeckProfileSummary> profiles = List.of(new DeckProfileSummary("stream", "Streaming", icon("stream", 3)),
                new DeckProfileSummary("edit", "Editing", icon("edit", 4)));
        boolean stream = profile.equals("stream");
        return new DeckLayoutMessage(profile, stream ? "Streaming" : "Editing", profile + "-" + page, page,
                stream ? 2 : 1, 3, 2, false, buttons, profiles, "click", "medium", 6, 0.7f).toJson();
    }

    private static String label(String id) {
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }

    /** Draws a 32 x 32 PNG (a coloured disc with a bar) for a key and returns its hash. */
    private synchronized String icon(String id, int shade) {
        try {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor(shade / 5f, 0.7f, 0.9f));
            g.fillOval(2, 2, 28, 28);
            g.setColor(Color.WHITE);
            g.fillRect(10, 14, 4 + 2 * id.length(), 4);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(png.toByteArray())) hash.append(String.format("%02x", b));
            icons.put(hash.toString(), Base64.getEncoder().encodeToString(png.toByteArray()));
            return hash.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Writer out, String type, String payload) throws IOException {
        write(out, new MessageEnvelope(type, payload).toJson());
    }

    private static void write(Writer out, String line) throws IOException {
        synchronized (out) {
            out.write(line + "\n");
            out.flush();
        }
    }

    /** The host stand-in by hand, with the deck: prints presses; "replaced", "disconnect" or "haptic-test" on stdin sends them. */
    public static void main(String[] args) throws Exception {
        DesktopHostStandIn host = DesktopHostStandIn.fromSettings();
        System.out.println("desktop host stand-in (deck) listening on 127.0.0.1:" + host.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.deck.push("deck-" + line.trim());
            } catch (IOException e) {
                System.out.println("deck stand-in: no open deck: " + e);
            }
        }
        host.close();
    }
}
