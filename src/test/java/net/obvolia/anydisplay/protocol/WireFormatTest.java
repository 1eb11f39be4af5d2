/*
 * Checks the wire forms of the protocol types. InputEvent packs pointer events into 17
 * little-endian bytes and writes other types as JSON. PenPacket packs pen state into 44 bytes,
 * clamping and zeroing out-of-range values. ConfigMessage and SignalingMessage are parsed from the
 * payload of a MessageEnvelope line. HostDisplayFailure.classify is checked for which status
 * messages count as failures.
 */
package net.obvolia.anydisplay.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** Bytes of the input and pen packets, and the host's JSON messages. */
public class WireFormatTest {
    @Test
    public void inputEventBytes() {
        byte[] bytes = new InputEvent("touch_down", 1.0f, 2.0f, 0f, 0f).toBytes();
        // A pointer event becomes a 17-byte binary packet, and only its first nine bytes are
        // compared here.
        assertEquals(17, bytes.length);
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 0x80, 0x3F, 0, 0, 0, 0x40}, java.util.Arrays.copyOf(bytes, 9));
        byte[] scroll = new InputEvent("scroll", 0f, 0f, -3f, 4f).toBytes();
        // Read little-endian: byte 0 is the type code, 3 for scroll, and the two deltas are floats
        // at offsets 9 and 13.
        ByteBuffer buf = ByteBuffer.wrap(scroll).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, buf.get());
        buf.position(9);
        assertEquals(-3f, buf.getFloat(), 0f);
        assertEquals(4f, buf.getFloat(), 0f);
        // A "key" event has no binary layout here, so its bytes are JSON text naming the type.
        String other = new String(new InputEvent("key", 1f, 2f, 0f, 0f).toBytes(), StandardCharsets.UTF_8);
        assertTrue(other.startsWith("{") && other.contains("\"type\":\"key\""));
    }

    @Test
    public void penPacketBytes() {
        // The inputs are chosen to test clamping: x is 1.5, y is NaN and tilt is -120. The final
        // long is wider than 32 bits.
        byte[] p = PenPacket.INSTANCE.encode(PenPhase.DOWN, PenTool.ERASER, 2, 0x1234, 1.5f, Float.NaN, 0.5f,
                -120f, 45f, 1f, 0f, 0x1FF, true, false, true, true, true, 0x1_0000_0005L);
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44, p.length);
        // Byte 7 holds flags: the five boolean arguments set bits 1, 2, 4, 8 and 16 in order, so
        // true, false, true, true, true gives 1|4|8|16.
        assertArrayEquals(new byte[]{(byte) 0xAD, 1, 1, 40, 2, 1, (byte) 0xFF, 1 | 4 | 8 | 16}, java.util.Arrays.copyOf(p, 8));
        assertEquals(2, b.getShort(8));
        assertEquals(0x1234, b.getShort(10));
        assertEquals("x clamped", 1f, b.getFloat(12), 0f);
        assertEquals("NaN sent as 0", 0f, b.getFloat(16), 0f);
        assertEquals(0.5f, b.getFloat(20), 0f);
        // Tilt -120 is sent as -90.
        assertEquals(-90f, b.getFloat(24), 0f);
        // The int at offset 40 reads 5, the low 32 bits of 0x1_0000_0005.
        assertEquals(5, b.getInt(40));
        byte[] hover = PenPacket.INSTANCE.encode(PenPhase.HOVER_MOVE, PenTool.PEN, 0, 0, 0f, 0f, 0.8f,
                0f, 0f, 0f, 0f, 0, false, true, false, true, false, 0L);
        // false, true, false, true, false sets bits 2 and 8.
        assertEquals(2 | 8, hover[7]);
        assertEquals("no pressure out of contact", 0f, ByteBuffer.wrap(hover).order(ByteOrder.LITTLE_ENDIAN).getFloat(20), 0f);
    }

    @Test
    public void configMessageFromEnvelope() throws Exception {
        JSONObject payload = new JSONObject().put("width", 1920).put("height", 1080).put("fps", 60).put("bitrate", 8000000)
                .put("tier", "pro").put("modules", "display,remote").put("videoCodec", "H265").put("touchInputEnabled", "no")
                .put("deck", new JSONObject().put("supported", true)).put("maxFrameRate", 5000);
        // The payload is wrapped in an envelope line and parsed back, so the config is read from
        // the envelope's payload string.
        String line = new MessageEnvelope("config", payload.toString()).toJson();
        MessageEnvelope envelope = MessageEnvelope.Companion.fromJson(line);
        assertEquals("config", envelope.getType());
        ConfigMessage config = ConfigMessage.Companion.fromJson(envelope.getPayload());
        assertEquals(1920, config.getWidth());
        assertEquals("pro", config.getTier());
        // The codec is lower-cased, and the string "no" reads as false for touch input.
        assertEquals("h265", config.getVideoCodec());
        assertFalse(config.getTouchInputEnabled());
        assertTrue(config.getDeckSupported());
        // The nested deck.supported becomes deckSupported, and maxFrameRate 5000 comes back as
        // null.
        assertNull(config.getMaxFrameRate());
        assertTrue(config.getLicensed());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("display", "remote")), config.getGrantedModules());

        // Trial counts as pro but not as licensed, and a capitalised "Pro" tier gets null granted
        // modules.
        ConfigMessage trial = ConfigMessage.Companion.fromJson("{\"width\":1,\"height\":1,\"fps\":1,\"bitrate\":1,\"tier\":\"trial\"}");
        assertTrue(trial.isPro());
        assertFalse(trial.getLicensed());
        assertNull(ConfigMessage.Companion.fromJson("{\"width\":1,\"height\":1,\"fps\":1,\"bitrate\":1,\"tier\":\"Pro\"}").getGrantedModules());
    }

    @Test
    public void signalingMessageFromEnvelope() throws Exception {
        JSONObject payload = new JSONObject().put("type", "udp-candidates").put("session", "s1").put("candidates",
                new org.json.JSONArray().put(new JSONObject().put("address", "10.0.0.2").put("port", 5000).put("type", "odd"))
                        .put(new JSONObject().put("address", "10.0.0.3").put("port", 70000)).put("junk"));
        MessageEnvelope envelope = MessageEnvelope.Companion.fromJson(new MessageEnvelope("signaling", payload.toString()).toJson());
        SignalingMessage message = SignalingMessage.Companion.fromJson(envelope.getPayload());
        assertEquals("s1", message.getSession());
        // Of the three candidates, the one with port 70000 and the bare string are dropped. The
        // survivor's unknown type "odd" is read as host.
        assertEquals(1, message.getCandidates().size());
        assertEquals("host", message.getCandidates().get(0).getType());
        // Writing the message with toJson and parsing it again gives an equal message.
        assertEquals(message, SignalingMessage.Companion.fromJson(message.toJson()));

        SignalingMessage failed = SignalingMessage.Companion.fromJson("{\"type\":\"status\",\"ok\":false,\"reason\":\"extend-unavailable\"}");
        // With the flag true, reason extend-unavailable maps to EXTEND_UNAVAILABLE and a missing
        // reason to null. With the flag false, a missing reason gives START_FAILED, and an ok
        // status gives null.
        assertEquals(HostDisplayFailure.EXTEND_UNAVAILABLE, HostDisplayFailure.Companion.classify(failed, true));
        SignalingMessage other = SignalingMessage.Companion.fromJson("{\"type\":\"status\",\"ok\":false}");
        assertEquals(HostDisplayFailure.START_FAILED, HostDisplayFailure.Companion.classify(other, false));
        assertNull(HostDisplayFailure.Companion.classify(other, true));
        assertNull(HostDisplayFailure.Companion.classify(SignalingMessage.Companion.fromJson("{\"type\":\"status\",\"ok\":true}"), false));
    }
}
