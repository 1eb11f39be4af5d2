package unnamed;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Helpers of TurnClient, the UDP path's own TURN client.
 */
public final class StunCodec {
    /**
     * TurnClient speaks plain turn: over UDP only: no turns:, no transport=tcp. This is the form of
     * TurnClient.TURN_URI_PATTERN.
     */
    private static final Regex TURN_UDP_URI =
            new Regex("^turn:(\\[[0-9a-f:.]+]|[a-z0-9.-]+)(?::(\\d{1,5}))?(\\?transport=udp)?$", RegexOption.IGNORE_CASE);

    /**
     * The server address of a TURN URL that TurnClient can use, unresolved, or null. No port means
     * the standard TURN port 3478; a port outside 1..65535 gives null.
     */
    public static InetSocketAddress parseTarget(String url) {
        MatchResult match = TURN_UDP_URI.matchEntire(url);
        if (match == null) {
            return null;
        }
        String host = match.getGroupValues().get(1);
        String portStr = match.getGroupValues().get(2);
        int port = portStr.length() == 0 ? 3478 : Integer.parseInt(portStr);
        if (port < 1 || port > 65535) {
            return null;
        }
        // An IPv6 literal is kept without its brackets.
        if (host.startsWith("[")) {
            host = host.substring(1, host.length() - 1);
        }
        return InetSocketAddress.createUnresolved(host, port);
    }

    /**
     * One STUN attribute: type, value length, the value, then zero padding to a multiple of 4.
     */
    public static byte[] attribute(int type, byte[] value) {
        byte[] out = new byte[4 + value.length + (4 - value.length % 4) % 4];
        putUint16(0, type, out);
        putUint16(2, value.length, out);
        System.arraycopy(value, 0, out, 4, value.length);
        return out;
    }

    /**
     * A STUN message of the given type (request types equal their method, 22 is a Send
     * indication) with the magic cookie, the 12-byte transaction id and the attributes. With a key,
     * a MESSAGE-INTEGRITY attribute (HMAC-SHA1 over everything before it, the length already
     * counting it) is appended.
     */
    public static byte[] encode(int type, byte[] transactionId, List<byte[]> attributes, byte[] key) {
        int bodyLength = 0;
        for (byte[] attr : attributes) {
            bodyLength += attr.length;
        }
        int total = 20 + bodyLength + (key != null ? 24 : 0);
        byte[] out = new byte[total];
        putUint16(0, type, out);
        putUint16(2, total - 20, out);
        putUint32(554869826L, 4, out);
        System.arraycopy(transactionId, 0, out, 8, 12);
        int offset = 20;
        for (byte[] attr : attributes) {
            System.arraycopy(attr, 0, out, offset, attr.length);
            offset += attr.length;
        }
        if (key != null) {
            try {
                Mac hmac = Mac.getInstance("HmacSHA1");
                hmac.init(new SecretKeySpec(key, "HmacSHA1"));
                hmac.update(out, 0, offset);
                byte[] integrity = attribute(8, hmac.doFinal());
                System.arraycopy(integrity, 0, out, offset, integrity.length);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /**
     * Lowercase hex of bytes from to to - 1, e.g. the transaction id at 8..20 of a message.
     */
    public static String toHex(int from, int to, byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < to; i++) {
            builder.append(String.format("%02x", bytes[i] & 255));
        }
        return builder.toString();
    }

    /**
     * An XOR address value (XOR-PEER-ADDRESS and the like) for an IPv4 address: family 1, the port
     * and the address XORed with the magic cookie.
     */
    public static byte[] xorAddress(int port, String address) {
        String[] octets = address.split("\\.");
        long value = 0;
        for (String octet : octets) {
            value = (value << 8) | (Integer.parseInt(octet) & 255);
        }
        byte[] out = new byte[8];
        out[1] = 1;
        putUint16(2, port ^ 8466, out);
        putUint32((value ^ 554869826L) & 4294967295L, 4, out);
        return out;
    }

    /**
     * The IPv4 address and port of an XOR address value, or null for another family or a short
     * value.
     */
    public static MappedAddress parseAllocation(byte[] value) {
        if (value.length < 8 || value[1] != 1) {
            return null;
        }
        int port = getUint16(2, value) ^ 8466;
        long address = (getUint32(4, value) ^ 554869826L) & 4294967295L;
        return new MappedAddress(((address >>> 24) & 255) + "." + ((address >>> 16) & 255) + "." + ((address >>> 8) & 255) + "." + (address & 255), port);
    }

    // Success and error responses carry class bits 10 and 11 in their type.
    public static boolean isSuccess(int type) {
        return (type & 272) == 256;
    }

    public static boolean isError(int type) {
        return (type & 272) == 272;
    }

    /**
     * The ERROR-CODE (class times 100 plus number) of a response's attributes, or 0 without one.
     */
    public static int errorCode(Map attrs) {
        byte[] value = (byte[]) attrs.get(9);
        if (value == null || value.length < 4) {
            return 0;
        }
        return (value[2] & 7) * 100 + (value[3] & 255);
    }

    /**
     * A 401 or 438 error is the server asking for (fresh) credentials and comes unsigned.
     */
    public static boolean allowsMissingIntegrity(int type, Map attrs) {
        if (!isError(type)) {
            return false;
        }
        int code = errorCode(attrs);
        return code == 401 || code == 438;
    }

    /**
     * The long-term credential key: MD5 of "username:realm:password".
     */
    public static byte[] longTermKey(String username, byte[] realm, String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update((username + ":").getBytes(StandardCharsets.UTF_8));
            md5.update(realm);
            md5.update((":" + password).getBytes(StandardCharsets.UTF_8));
            return md5.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // Big-endian fields, as IceUtils reads and writes them.
    private static void putUint16(int offset, int value, byte[] buf) {
        buf[offset] = (byte) (value >>> 8);
        buf[offset + 1] = (byte) value;
    }

    private static void putUint32(long value, int offset, byte[] buf) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    private static int getUint16(int offset, byte[] buf) {
        return ((buf[offset] & 255) << 8) | (buf[offset + 1] & 255);
    }

    private static long getUint32(int offset, byte[] buf) {
        return ((buf[offset] & 0xffL) << 24) | ((buf[offset + 1] & 0xffL) << 16) | ((buf[offset + 2] & 0xffL) << 8) | (buf[offset + 3] & 0xffL);
    }
}
