/*
 * Picks which IPv4 address a client should use to reach a server, given a configured preferred
 * address, a comma-separated list and a last address that worked. candidates merges and validates
 * those inputs into an ordered list with no duplicates. localLanAddresses lists this device's own
 * usable IPv4 addresses with their prefix lengths. choose takes the first candidate that
 * sameSubnet places on one of those local networks, and falls back to the last candidate.
 * isIpv4Literal guards each of these steps, and toInt relies on it having passed.
 */
package net.obvolia.anydisplay.protocol;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;



import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ServerAddressResolver {
    /**
     * All methods are static; INSTANCE serves only as the receiver for the isIpv4Literal and
     * sameSubnet calls made inside this class.
     */
    public static final ServerAddressResolver INSTANCE = new ServerAddressResolver();

    private ServerAddressResolver() {}

    /** 所有 IPv4 候选地址；列表中的地址优先，其后是首选地址和历史兜底地址，并去重。 */
    public static final List<String> candidates(String preferred, String rawCsv, String lastKnownGood) {
        ArrayList<String> result = new ArrayList<>();
        if (rawCsv != null) {
            // Empty pieces are kept, so ",," or a trailing comma yields blank entries that
            // isIpv4Literal rejects below.
            List parts = StringsKt.split(rawCsv, new char[]{','}, false, 0);
            ArrayList<String> trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (Object part : parts) {
                trimmedParts.add(StringsKt.trim((CharSequence) part).toString());
            }
            ArrayList<String> validParts = new ArrayList<>();
            for (String part : trimmedParts) {
                if (INSTANCE.isIpv4Literal(part)) {
                    validParts.add(part);
                }
            }
            for (String address : validParts) {
                if (!result.contains(address)) {
                    result.add(address);
                }
            }
        }
        if (preferred != null) {
            String single = StringsKt.trim((CharSequence) preferred).toString();
            if (single != null) {
                // A preferred value that is not a dotted literal, such as a host name, is dropped
                // silently rather than reported.
                if (!INSTANCE.isIpv4Literal(single)) {
                    single = null;
                }
                if (single != null && !result.contains(single)) {
                    result.add(single);
                }
            }
        }
        if (lastKnownGood != null) {
            String good = StringsKt.trim((CharSequence) lastKnownGood).toString();
            if (good != null) {
                if (!INSTANCE.isIpv4Literal(good)) {
                    good = null;
                }
                if (good != null && !result.contains(good)) {
                    result.add(good);
                }
            }
        }
        return result;
    }

    public static final String choose(String preferred, String rawCsv, String lastKnownGood, List<Pair> subnets) {
        String chosen = null;
        List<String> candidates = candidates(preferred, rawCsv, lastKnownGood);
        if (candidates.isEmpty()) {
            // Reached only when no input was a valid literal, so a non-blank lastKnownGood is
            // returned as given even though it failed validation.
            return (lastKnownGood == null || StringsKt.isBlank(lastKnownGood)) ? null : lastKnownGood;
        }
        outer:
        for (String candidate : candidates) {
            // With no local networks known, every candidate is skipped and the fallback below
            // applies.
            if (subnets.isEmpty()) {
                continue;
            }
            for (Pair addressAndPrefix : subnets) {
                String address = (String) addressAndPrefix.getFirst();
                int prefix = ((Number) addressAndPrefix.getSecond()).intValue();
                if (INSTANCE.sameSubnet(candidate, address, prefix)) {
                    chosen = candidate;
                    break outer;
                }
            }
        }
        // The fallback is the last candidate, which is lastKnownGood whenever that was valid and
        // not already listed earlier.
        return chosen != null ? chosen : CollectionsKt.last(candidates);
    }

    public static final boolean isIpv4Literal(String address) {
        if (address == null || StringsKt.isBlank(address)) {
            return false;
        }
        List groups = StringsKt.split(address, new char[]{'.'}, false, 0);
        if (groups.size() != 4) {
            return false;
        }
        for (Object element : groups) {
            String group = (String) element;
            if (group.length() <= 0 || group.length() > 3) {
                return false;
            }
            for (int i = 0; i < group.length(); i++) {
                if (!Character.isDigit(group.charAt(i))) {
                    return false;
                }
            }
            IntRange range = new IntRange(0, 255);
            Integer intOrNull = StringsKt.toIntOrNull(group);
            if (intOrNull == null || intOrNull.intValue() < 0 || intOrNull.intValue() > range.getLast()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns (host address, prefix length) pairs. Any exception while enumerating interfaces
     * yields an empty list, which makes choose fall back to the last candidate.
     */
    public static final List<Pair> localLanAddresses() {
        List emptyList = CollectionsKt.emptyList();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> interfaceList;
            // getNetworkInterfaces returns null when the device has no interfaces; that case is
            // treated as an empty list.
            if (interfaces != null) {
                interfaceList = Collections.list(interfaces);
            } else {
                interfaceList = null;
            }
            Iterable<NetworkInterface> allInterfaces = interfaceList == null ? emptyList : interfaceList;
            List<NetworkInterface> lanInterfaces = new ArrayList<>();
            for (NetworkInterface networkInterface : allInterfaces) {
                boolean excluded = true;
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    // 排除点对点、USB 共享、隧道等虚拟接口
                    Pattern compile = Pattern.compile("^(p2p|rndis|usb|tun|dummy|lo)", 66);
                    String name = networkInterface.getName();
                    if (!compile.matcher(name).find()) {
                        excluded = false;
                    }
                }
                if (!excluded) {
                    lanInterfaces.add(networkInterface);
                }
            }
            List<Pair> allAddresses = new ArrayList<>();
            for (NetworkInterface networkInterface : lanInterfaces) {
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                List<InterfaceAddress> ipv4Addresses = new ArrayList<>();
                for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                    if (interfaceAddress.getAddress() instanceof Inet4Address) {
                        ipv4Addresses.add(interfaceAddress);
                    }
                }
                List<Pair> addressPairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ipv4Addresses, 10));
                for (InterfaceAddress interfaceAddress : ipv4Addresses) {
                    String hostAddress = interfaceAddress.getAddress().getHostAddress();
                    // An empty host string fails isIpv4Literal below, so such an entry is filtered
                    // out rather than passed on.
                    if (hostAddress == null) {
                        hostAddress = "";
                    }
                    Integer prefixLength = (int) interfaceAddress.getNetworkPrefixLength();
                    addressPairs.add(new Pair(hostAddress, prefixLength));
                }
                CollectionsKt.addAll(allAddresses, addressPairs);
            }
            List<Pair> lanAddresses = new ArrayList<>();
            for (Pair element : allAddresses) {
                String address = (String) element.getFirst();
                // 跳过链路本地地址
                if (INSTANCE.isIpv4Literal(address) && !StringsKt.startsWith(address, "169.254.", false)) {
                    lanAddresses.add(element);
                }
            }
            return lanAddresses;
        } catch (Exception e) {
            return emptyList;
        }
    }

    /**
     * Both addresses must be valid literals, so toInt never sees malformed input. A prefix outside
     * 0..32 is clamped first.
     */
    public static final boolean sameSubnet(String remote, String local, int prefix) {
        if (!isIpv4Literal(remote) || !isIpv4Literal(local)) {
            return false;
        }
        int effectivePrefix = RangesKt.coerceIn(prefix, 0, 32);
        // Prefix 0 must short-circuit here. Java uses only the low five bits of a shift count, so
        // -1 << 32 would stay -1 and compare all 32 bits instead of none.
        if (effectivePrefix == 0) {
            return true;
        }
        int mask = -1 << (32 - effectivePrefix);
        return (toInt(remote) & mask) == (toInt(local) & mask);
    }

    private static final int toInt(String address) {
        int value = 0;
        Iterator iterator = StringsKt.split(address, new char[]{'.'}, false, 0).iterator();
        while (iterator.hasNext()) {
            String part = (String) iterator.next();
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }
}
