/*
 * Messages are built with with(...) and written by encode, or parsed by decode. Decode keeps the
 * bytes up to MESSAGE-INTEGRITY, with the header length rewritten to end there, so that
 * integrityMatches can recompute the HMAC under the MD5 key from longTermKey.
 */
package turn;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the TURN STAND-IN (stubs/turn, not a real TURN server) and of the org.webrtc stand-in's
 * TURN client: one STUN message (RFC 5389) with the attributes TURN's Allocate (RFC 5766) uses,
 * its encoding with MESSAGE-INTEGRITY (HMAC-SHA1) and the long-term credential key
 * MD5(username:realm:password). Written apart from the app's own STUN code, so that each checks
 * the other.
 */
public final class StunMessage {
    public static final int ALLOCATE = 0x0003;
    public static final int ALLOCATE_SUCCESS = 0x0103;
    public static final int ALLOCATE_ERROR = 0x0113;
    public static final int USERNAME = 0x0006;
    public static final int MESSAGE_INTEGRITY = 0x0008;
    public static final int ERROR_CODE = 0x0009;
    public static final int LIFETIME = 0x000D;
    public static final int REALM = 0x0014;
    public static final int NONCE = 0x0015;
    public static final int XOR_RELAYED_ADDRESS = 0x0016;
    public static final int REQUESTED_TRANSPORT = 0x0019;
    public static final int XOR_MAPPED_ADDRESS = 0x0020;
    private static final int COOKIE = 0x2112A442;

    public final int type;
    public final byte[] transactionId;
    public final Map<Integer, byte[]> attributes = new LinkedHashMap<>();
    private byte[] signed;

    public StunMessage(int type, byte[] transactionId) {
        this.type = type;
        this.transactionId = transactionId;
    }

    public StunMessage with(int attribute, byte[] value) {
        attributes.put(attribute, value);
        return this;
    }

    public StunMessage with(int attribute, String value) {
        return with(attribute, value.getBytes(StandardCharsets.UTF_8));
    }

    public String text(int attribute) {
        byte[] value = attributes.get(attribute);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The message; with a key, MESSAGE-INTEGRITY over all before it (its length counted) ends it. */
    public byte[] encode(byte[] key) {
        int length = 0;
        for (byte[] value : attributes.values()) {
            length += 4 + (value.length + 3) / 4 * 4;
        }
        ByteBuffer out = ByteBuffer.allocate(20 + length + (key == null ? 0 : 24));
        out.putShort((short) type).putShort((short) (out.capacity() - 20)).putInt(COOKIE).put(transactionId);
        for (Map.Entry<Integer, byte[]> attribute : attributes.entrySet()) {
            out.putShort(attribute.getKey().shortValue()).putShort((short) attribute.getValue().length).put(attribute.getValue());
            out.position(out.position() + (4 - attribute.getValue().length % 4) % 4);
        }
        if (key != null) {
            byte[] integrity = hmac(key, out.array(), out.position());
            out.putShort((short) MESSAGE_INTEGRITY).putShort((short) 20).put(integrity);
        }
        return out.array();
    }

    /** A STUN message, or null for anything else; the bytes it was signed with are kept. */
    public static StunMessage decode(byte[] data, int length) {
        ByteBuffer in = ByteBuffer.wrap(data, 0, length);
        if (length < 20 || (data[0] & 0xC0) != 0 || in.getInt(4) != COOKIE || (in.getShort(2) & 0xFFFF) != length - 20) {
            return null;
        }
        StunMessage message = new StunMessage(in.getShort(0) & 0xFFFF, Arrays.copyOfRange(data, 8, 20));
        in.position(20);
        while (in.remaining() >= 4) {
            int attribute = in.getShort() & 0xFFFF;
            int size = in.getShort() & 0xFFFF;
            if (size > in.remaining()) {
                return null;
            }
            if (attribute == MESSAGE_INTEGRITY) {
                message.signed = Arrays.copyOf(data, in.position() + size);
                ByteBuffer.wrap(message.signed).putShort(2, (short) (in.position() + size - 20));
            }
            byte[] value = new byte[size];
            in.get(value);
            message.attributes.putIfAbsent(attribute, value);
            in.position(Math.min(length, in.position() + (4 - size % 4) % 4));
        }
        return message;
    }

    /** True when MESSAGE-INTEGRITY is there and is the HMAC-SHA1 of the message under key. */
    public boolean integrityMatches(byte[] key) {
        return signed != null && MessageDigest.isEqual(attributes.get(MESSAGE_INTEGRITY), hmac(key, signed, signed.length - 24));
    }

    public static byte[] longTermKey(String username, String realm, String password) {
        try {
            return MessageDigest.getInstance("MD5").digest((username + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] errorCode(int code, String reason) {
        byte[] text = reason.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + text.length).putShort((short) 0).put((byte) (code / 100)).put((byte) (code % 100)).put(text).array();
    }

    /** The ERROR-CODE's number (class times 100 plus number), or 0. */
    public int errorCode() {
        byte[] value = attributes.get(ERROR_CODE);
        return value == null || value.length < 4 ? 0 : (value[2] & 7) * 100 + (value[3] & 0xFF);
    }

    public String errorReason() {
        byte[] value = attributes.get(ERROR_CODE);
        return value == null || value.length < 4 ? "" : new String(value, 4, value.length - 4, StandardCharsets.UTF_8);
    }

    /** An IPv4 XOR address value (family 1, port and address XORed with the magic cookie). */
    public static byte[] xorAddress(InetSocketAddress address) {
        return ByteBuffer.allocate(8).putShort((short) 1).putShort((short) (address.getPort() ^ COOKIE >>> 16))
                .putInt(ByteBuffer.wrap(address.getAddress().getAddress()).getInt() ^ COOKIE).array();
    }

    public InetSocketAddress xorAddress(int attribute) {
        byte[] value = attributes.get(attribute);
        // Only an 8-byte family-1 (IPv4) value is read here, so an IPv6 address (family 2 in RFC
        // 5389) gives null.
        if (value == null || value.length != 8 || value[1] != 1) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(value);
        try {
            InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(in.getInt(4) ^ COOKIE).array());
            return new InetSocketAddress(address, (in.getShort(2) ^ COOKIE >>> 16) & 0xFFFF);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private static byte[] hmac(byte[] key, byte[] data, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            mac.update(data, 0, length);
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
