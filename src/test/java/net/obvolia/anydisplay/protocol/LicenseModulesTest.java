/*
 * Checks how LicenseModules turns a plan tier, an explicit module list or a JSON field into a set
 * of granted module names, and how a session mode maps to a module. Each test calls LicenseModules
 * directly with literal inputs and shares no state.
 */
package net.obvolia.anydisplay.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LicenseModulesTest {
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void tiersGrantTheirModules() {
        assertEquals(set("display", "phone", "link", "remote", "pad"), LicenseModules.forLegacyTier("pro"));
        assertEquals(set("display"), LicenseModules.forLegacyTier("basic"));
        assertEquals(new HashSet<>(LicenseModules.INSTANCE.getALL()), LicenseModules.forLegacyTier("premium"));
        assertEquals(LicenseModules.forLegacyTier("premium"), LicenseModules.forLegacyTier("trial"));
        // Here tier names are matched case-sensitively: "Pro" grants nothing, while resolveAccount
        // below accepts " BASIC ".
        assertTrue(LicenseModules.forLegacyTier("Pro").isEmpty());
    }

    @Test
    public void resolveGivesNullWhenNothingIsGranted() {
        assertNull(LicenseModules.resolve(null, null));
        // With no grant at all, resolve gives null rather than an empty set.
        assertNull(LicenseModules.resolve("free", Collections.emptySet()));
        // An explicit module set replaces the tier's grant: basic alone would give display, but
        // only webcam comes back.
        assertEquals(set("webcam"), LicenseModules.resolve("basic", set("webcam")));
        assertEquals(set("display"), LicenseModules.resolve("basic", null));
    }

    @Test
    public void resolveAccountNeedsAnActiveFetchedMembership() {
        // If either of the first two flags is false, the result is an empty set, not the null that
        // resolve gives.
        assertTrue(LicenseModules.resolveAccount(false, true, "premium", null).isEmpty());
        assertTrue(LicenseModules.resolveAccount(true, false, "premium", null).isEmpty());
        // Trial grants every module even when the explicit set names only pad, while for pro on
        // the next line the explicit set wins. The tier is trimmed and case-folded.
        assertEquals(new HashSet<>(LicenseModules.INSTANCE.getALL()), LicenseModules.resolveAccount(true, true, " Trial ", set("pad")));
        assertEquals(set("pad"), LicenseModules.resolveAccount(true, true, "pro", set("pad")));
        assertEquals(set("display"), LicenseModules.resolveAccount(true, true, " BASIC ", null));
    }

    @Test
    public void parseReadsArraysAndCommaLists() throws Exception {
        JSONObject json = new JSONObject()
                .put("list", new JSONArray().put(" Display ").put(3).put("PAD").put("foo"))
                .put("csv", "remote, webcam,,x")
                .put("number", 5)
                .put("none", JSONObject.NULL);
        // Array entries are trimmed and lower-cased, and the number 3 and the unknown name foo are
        // dropped.
        assertEquals(set("display", "pad"), LicenseModules.parse(json, "list"));
        // In a comma list, the empty item and the unknown x are dropped.
        assertEquals(set("remote", "webcam"), LicenseModules.parse(json, "csv"));
        // A numeric field, a JSON null and an absent key each yield null.
        assertNull(LicenseModules.parse(json, "number"));
        assertNull(LicenseModules.parse(json, "none"));
        assertNull(LicenseModules.parse(json, "missing"));
    }

    @Test
    public void modesMapToModules() {
        // deck maps to pad, and both mirror and a null mode fall back to display.
        assertEquals("pad", LicenseModules.INSTANCE.forMode("deck"));
        assertEquals("webcam", LicenseModules.INSTANCE.forMode("webcam"));
        assertEquals("display", LicenseModules.INSTANCE.forMode("mirror"));
        assertEquals("display", LicenseModules.INSTANCE.forMode(null));
    }
}
