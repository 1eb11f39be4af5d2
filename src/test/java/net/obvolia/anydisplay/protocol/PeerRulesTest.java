/*
 * Tests the rules for which desktops a device lists and how it reaches them. SameAccountWifiFilter
 * decides from the login flag, account hashes and machine ids whether a peer belongs to the
 * account. ServerAddressResolver picks the address to dial. DeviceDiscoveryTxt builds the
 * advertised TXT map and splits long machine-id lists across numbered keys.
 */
package net.obvolia.anydisplay.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Pair;
import org.junit.Test;

/** Which desktops are listed (same account) and which of their addresses is dialled. */
public class PeerRulesTest {
    private static final Set<String> KNOWN = Collections.singleton("machine-1");

    /**
     * Passes KNOWN as the known-ids argument, so each case varies only the peer's fields and the
     * hashes.
     */
    private static boolean allows(String mid, String login, String aid, String emailHash, String asub, String subjectHash) {
        return SameAccountWifiFilter.INSTANCE.allows(mid, login, KNOWN, aid, emailHash, asub, subjectHash);
    }

    @Test
    public void sameAccountFilter() {
        assertFalse("not signed in on the desktop", allows("machine-1", "0", null, null, null, null));
        assertTrue("subjects match, case and spacing aside", allows("other", "1", "a", "b", " ABC ", "abc"));
        // A subject mismatch refuses even the known machine-1, so it outranks the known-id rule.
        assertFalse("subjects differ, even for a known machine", allows("machine-1", "1", null, null, "abc", "def"));
        // One subject hash is null, so subjects are not compared, and equal email hashes admit an
        // unknown machine.
        assertTrue("email hashes match", allows("other", "1", "h", "h", "abc", null));
        // An email hash on one side only refuses, even for the known machine-1.
        assertFalse("only one email hash", allows("machine-1", "1", "h", null, null, null));
        // The peer's machine id is trimmed before it is looked up in KNOWN.
        assertTrue("known machine id", allows(" machine-1 ", "1", null, null, null, null));
        assertFalse("unknown machine id", allows("machine-2", "1", null, null, null, null));
    }

    @Test
    public void chooseAddressOnTheSameSubnet() {
        List<Pair<String, Integer>> lan = Collections.singletonList(new Pair<>("192.168.1.20", 24));
        List subnets = lan;
        assertEquals("192.168.1.7", ServerAddressResolver.choose("10.0.0.5", "bad, 192.168.1.7 ,300.1.1.1", null, subnets));
        assertEquals("list first, then preferred; no subnet match gives the last",
                "10.0.0.5", ServerAddressResolver.choose("10.0.0.5", "172.16.0.9", null, subnets));
        // With no list, the host name is returned as given, spaces included.
        assertEquals(" host.local ", ServerAddressResolver.choose("x", null, " host.local ", subnets));
        assertNull(ServerAddressResolver.choose(null, "", "  ", subnets));
        assertTrue(ServerAddressResolver.sameSubnet("10.1.2.3", "10.9.9.9", 8));
        assertFalse(ServerAddressResolver.sameSubnet("10.1.2.3", "10.9.9.9", 16));
        assertFalse(ServerAddressResolver.isIpv4Literal("1.2.3.256"));
        assertFalse(ServerAddressResolver.isIpv4Literal("1.2.3"));
    }

    @Test
    public void discoveryTxtRecord() {
        // A 64-character hex value, which build keeps as aid, while the non-hex "not-hex" asub is
        // left out.
        String hex = "ab".repeat(32);
        Map<String, String> txt = DeviceDiscoveryTxt.INSTANCE.build("Phone", "android",
                new TreeSet<>(Arrays.asList("m2", "m1")), hex, "not-hex", "192.168.1.5", 1080, 2400);
        assertEquals(hex, txt.get("aid"));
        assertFalse(txt.containsKey("asub"));
        assertEquals("m1,m2", txt.get("mids"));
        assertEquals("1080", txt.get("width"));
        assertEquals("192.168.1.5", txt.get("ip"));

        Set<String> many = new TreeSet<>();
        for (int i = 0; i < 30; i++) {
            // Each id is 11 + 20 = 31 characters, so thirty of them joined with commas come to 930
            // + 29 = 959 characters, far over one 255-byte TXT entry, and build splits them into
            // numbered mids keys.
            many.add(String.format("machine-%02d-%s", i, "x".repeat(20)));
        }
        Map<String, String> split = DeviceDiscoveryTxt.INSTANCE.build("Phone", "android", many, null, null, null, null, null);
        assertEquals("1", split.get("midsv"));
        assertTrue(split.containsKey("mids1"));
        for (Map.Entry<String, String> e : split.entrySet()) {
            assertTrue(e.getKey().length() + 1 + e.getValue().length() <= 255);
        }

        Map<String, String> bad = DeviceDiscoveryTxt.INSTANCE.build("Phone", "android",
                new TreeSet<>(Arrays.asList("a,b")), null, null, null, null, null);
        // The comma is the list separator, so an id containing one makes build set midsov and
        // write no mids.
        assertEquals("1", bad.get("midsov"));
        assertFalse(bad.containsKey("mids"));
    }
}
