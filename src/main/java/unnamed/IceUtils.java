/*
 * Helpers for ICE candidates and STUN packets. Regexes sort IPv4 addresses into private,
 * carrier-grade NAT or other, and those classes plus a relay rank of 3 are used to order
 * candidates and label candidate pairs. dedupeCandidates cleans gathered candidates,
 * buildRemoteCandidates turns remote candidates into pairs, and pairCandidateType and
 * resolveCandidateType describe a chosen pair. On the STUN side, the code checks a header, matches
 * a transaction id and extracts a mapped address, using big-endian read and write helpers and a
 * 32-bit wrap-around sequence comparison.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public abstract class IceUtils {
    /**
     * Two STUN host and port pairs held as kotlin Pair values; this class does not read them
     * itself.
     */
    public static final List DEFAULT_STUN_SERVERS;
    public static final Regex nonMmTypePattern;
    /**
     * Four dot-separated groups of one to three digits, anchored at both ends, so host names and
     * IPv6 text fail.
     */
    public static final Regex ipv4Pattern;
    public static final Regex linkLocalPattern;
    /**
     * Matches addresses starting with 10., with 192.168., or with 172.16. through 172.31.
     */
    public static final Regex privateIpPattern;
    /**
     * Matches addresses from 100.64. through 100.127.; like privateIpPattern, it only tests a
     * prefix.
     */
    public static final Regex cgnatPattern;
    // Under the names their users read: DisplayBridge.routeAddress tells input messages other than
    // mouse moves ("t":"mm") by TYPE_PATTERN; gatherCandidates leaves out link-local addresses by
    // ADDRESS_FILTER.
    public static final Regex TYPE_PATTERN;
    public static final Regex ADDRESS_FILTER;

    static {
        DEFAULT_STUN_SERVERS = CollectionsKt.listOf(new Pair<>("stun.l.google.com", 19302), new Pair<>("stun.cloudflare.com", 3478));
        nonMmTypePattern = new Regex("\"t\":\"(?!mm\")");
        ipv4Pattern = new Regex("^\\d{1,3}(\\.\\d{1,3}){3}$");
        linkLocalPattern = new Regex("^169\\.254\\.");
        privateIpPattern = new Regex("^(10\\.|192\\.168\\.|172\\.(1[6-9]|2\\d|3[01])\\.)");
        cgnatPattern = new Regex("^100\\.(6[4-9]|[7-9]\\d|1[01]\\d|12[0-7])\\.");
        TYPE_PATTERN = nonMmTypePattern;
        ADDRESS_FILTER = linkLocalPattern;
    }

    // STUN header: top two bits clear and the magic cookie at offset 4
    public static boolean isStunMessage(int i, byte[] data) {
        // i is the number of received bytes. It is tested first, so a packet shorter than 20 bytes
        // is rejected before data is indexed.
        return i >= 20 && (data[0] & 192) == 0 && readUint32(4, data) == 554869826;
    }

    // keeps valid IPv4 candidates once each, normalizing the type, at most 12
    public static ArrayList dedupeCandidates(List candidates) {
        HashSet seen = new HashSet();
        ArrayList result = new ArrayList();
        Iterator iterator = candidates.iterator();
        while (iterator.hasNext()) {
            IceCandidate2 candidate = (IceCandidate2) iterator.next();
            String address = candidate.address;
            int port = candidate.port;
            String type = candidate.type;
            // A candidate needs an IPv4 literal and a port from 1 to 65535. The address:port key
            // keeps only the first of any duplicates, together with that first entry's type.
            if (ipv4Pattern.matches(address) && 1 <= port && port < 65536) {
                if (seen.add(address + ":" + port)) {
                    // srflx and relay keep their type; every other value, null included, becomes
                    // host, so prflx turns into host.
                    if (!Intrinsics.areEqual(type, "srflx")) {
                        if (Intrinsics.areEqual(type, "relay")) {
                            type = "relay";
                        } else {
                            type = "host";
                        }
                    }
                    result.add(new IceCandidate2(address, port, type));
                    // Input after the twelfth kept candidate is not read.
                    if (result.size() >= 12) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    // reads the (XOR-)mapped address from a response carrying the given transaction id
    public static MappedAddress parseXorMappedAddress(byte[] data, byte[] txId, int i) {
        MappedAddress result = null;
        // Only a packet that passes isStunMessage and whose first 16-bit word is 257 is parsed.
        // Bytes 8 to 19 must equal txId byte for byte, or null is returned at once.
        if (isStunMessage(i, data) && readUint16(0, data) == 257) {
            for (int j = 0; j < 12; j++) {
                if (data[j + 8] != txId[j]) {
                    return null;
                }
            }
            int i2 = readUint16(2, data);
            int valueOffset = 20;
            // Attributes are walked from offset 20 up to the declared length plus 20, capped at
            // the received length i; a declared 12 with i of 100 stops at 32.
            int end = Math.min(i, i2 + 20);
            // Each step advances past 4 header bytes plus the padded value, so a 6-byte value
            // moves the offset by 12.
            while (valueOffset + 4 <= end) {
                int attrId = readUint16(valueOffset, data);
                int attrIdCopy = readUint16(valueOffset + 2, data);
                // The value length is cut to what was received, so an attribute truncated below 8
                // bytes is skipped rather than read past i.
                int encodedValueLen = Math.min(attrIdCopy, i - (valueOffset + 4));
                if (encodedValueLen < 0) {
                    encodedValueLen = 0;
                }
                // An attribute is used when its id is 32 or 1, its value holds at least 8 bytes,
                // and value byte 1 equals 1. A type 1 result found earlier is kept but can be
                // replaced by a later match.
                if ((attrId == 32 || attrId == 1) && encodedValueLen >= 8 && data[valueOffset + 5] == 1) {
                    int xPort = readUint16(valueOffset + 6, data);
                    long encodedAddress = readUint32(valueOffset + 8, data);
                    if (attrId == 32) {
                        // Type 32 values are unmasked: the port with a fixed 16-bit constant, and
                        // the address with the same constant isStunMessage looks for, masked back
                        // to 32 bits.
                        xPort ^= 8466;
                        encodedAddress = (encodedAddress ^ 554869826L) & 4294967295L;
                    }
                    // Octets are printed most significant first, so 0xC0A80001 becomes
                    // 192.168.0.1.
                    long val = (encodedAddress >>> 24) & 255;
                    long val2 = (encodedAddress >>> 16) & 255;
                    long val3 = (encodedAddress >>> 8) & 255;
                    long val4 = encodedAddress & 255;
                    StringBuilder sb = new StringBuilder();
                    sb.append(val);
                    sb.append('.');
                    sb.append(val2);
                    sb.append('.');
                    sb.append(val3);
                    sb.append('.');
                    sb.append(val4);
                    result = new MappedAddress(sb.toString(), xPort);
                    // the XOR form wins over a plain mapped address
                    if (attrId == 32) {
                        break;
                    }
                }
                // attributes are padded to 4 bytes
                valueOffset += (attrIdCopy + 4) + ((4 - (attrIdCopy % 4)) % 4);
            }
        }
        return result;
    }

    // 0 = private network, 2 = carrier-grade NAT range, 1 = anything else
    public static int classifyAddress(String address) {
        // A null address throws NullPointerException here.
        address.getClass();
        return privateIpPattern.containsMatchIn(address) ? 0 : cgnatPattern.containsMatchIn(address) ? 2 : 1;
    }

    /**
     * i == 3 is the rank pairCandidateType and candidateType give relays. Otherwise the first
     * candidate with the pair's address, port not compared, supplies the type; no match or a null
     * type yields peer-reflexive.
     */
    public static String resolveCandidateType(CandidatePair entry, int i, List candidates) {
        if (i == 3) {
            return "relay";
        }
        Iterator iterator = candidates.iterator();
        IceCandidate2 candidate;
        do {
            candidate = null;
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (Intrinsics.areEqual(((IceCandidate2) next).address, entry.address)) {
                candidate = (IceCandidate2) next;
                break;
            }
        } while (candidate == null);
        if (candidate != null) {
            String type = candidate.type;
            if (type != null) {
                return type;
            }
        }
        return "peer-reflexive";
    }

    public static ArrayList buildRemoteCandidates(List remotes, long remoteSetAt, boolean highPriorityForLanLike) {
        int n;
        remotes.getClass();
        // Relay remotes produce pairs only once remoteSetAt is at least 1000; below that they are
        // dropped entirely.
        if (remoteSetAt >= 1000L) {
            n = 1;
        } else {
            n = 0;
        }
        ArrayList result = new ArrayList();
        Iterator iterator = remotes.iterator();
        while (iterator.hasNext()) {
            IceCandidate2 remote = (IceCandidate2) iterator.next();
            if (Intrinsics.areEqual(remote.type, "relay")) {
                if (n == 0) {
                    continue;
                } else {
                    // Each relay gets a pair built with false and, when highPriorityForLanLike is
                    // set, a second one built with true.
                    result.add(new CandidatePair(remote.address, remote.port, false));
                    if (highPriorityForLanLike) {
                        result.add(new CandidatePair(remote.address, remote.port, true));
                    }
                    continue;
                }
            }
            result.add(new CandidatePair(remote.address, remote.port, false));
            if (n != 0) {
                if (highPriorityForLanLike) {
                    if (classifyAddress(remote.address) != 0) {
                        result.add(new CandidatePair(remote.address, remote.port, true));
                    }
                }
            }
        }
        return result;
    }

    public static int pairCandidateType(CandidatePair pair, List remotes) {
        // A pair flagged viaRelay, or one matching a relay remote on both address and port, ranks
        // 3; otherwise classifyAddress returns 0, 1 or 2.
        if (pair.viaRelay) {
            return 3;
        }
        String address = pair.address;
        if (!remotes.isEmpty()) {
            for (Object next : remotes) {
                IceCandidate2 remote = (IceCandidate2) next;
                if (Intrinsics.areEqual(remote.type, "relay") && Intrinsics.areEqual(remote.address, address) && remote.port == pair.port) {
                    return 3;
                }
            }
        }
        return classifyAddress(address);
    }

    public static int candidateType(IceCandidate2 candidate) {
        candidate.getClass();
        // The relay type wins over the address, so a relay with a private address still ranks 3.
        return Intrinsics.areEqual(candidate.type, "relay") ? 3 : classifyAddress(candidate.address);
    }

    /**
     * Best first by candidateType: private network, public, carrier-grade NAT, then relay. The sort
     * is stable, so equal ranks keep their gathering order.
     */
    public static ArrayList sortCandidates(List candidates) {
        // The copy is sorted, so the caller's list keeps its order.
        ArrayList sorted = new ArrayList(candidates);
        sorted.sort((a, b) -> Integer.compare(candidateType((IceCandidate2) a), candidateType((IceCandidate2) b)));
        return sorted;
    }

    public static int readUint16(int i, byte[] buf) {
        // Big-endian; masking with 255 stops sign extension, so bytes 0x12 0x34 give 4660.
        return ((buf[i] & 255) << 8) | (buf[i + 1] & 255);
    }

    public static long readUint32(int i, byte[] buf) {
        buf.getClass();
        // Returned as a long so that values of 2^31 and above stay positive.
        return ((buf[i] & 0xffL) << 24) | ((buf[i + 1] & 0xffL) << 16) | ((buf[i + 2] & 0xffL) << 8) | (buf[i + 3] & 0xffL);
    }

    // true when j2 follows j in 32-bit wrap-around order
    public static boolean isSequenceAfter(long j, long j2) {
        // The gap j2 - j is taken modulo 2^32 and must lie between 1 and 2^31 - 1: j of 4294967290
        // and j2 of 5 give a gap of 11, so the result is true.
        if (j == j2 || ((j2 - j) & 4294967295L) >= 2147483648L) {
            return false;
        }
        return true;
    }

    public static void writeUint16(int i, int i2, byte[] buf) {
        // Stores the low 16 bits of i2 big-endian at offset i; higher bits are dropped.
        buf[i] = (byte) (i2 >>> 8);
        buf[i + 1] = (byte) i2;
    }

    public static void writeUint32(long j, int i, byte[] bArr) {
        // Stores the low 32 bits of j big-endian at offset i.
        bArr[i] = (byte) (j >>> 24);
        bArr[i + 1] = (byte) (j >>> 16);
        bArr[i + 2] = (byte) (j >>> 8);
        bArr[i + 3] = (byte) j;
    }
}
