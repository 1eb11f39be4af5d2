/*
 * Works out which licensed feature modules an account may use. Module names come either from an
 * explicit list, which parse reads from JSON and known filters against ALL, or from a plan name
 * mapped by forLegacyTier. resolveAccount checks membership state first and gives trial plans
 * every module, while resolve skips the membership checks. forMode maps a screen mode to the
 * module that gates it.
 */
package net.obvolia.anydisplay.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class LicenseModules {

    public static final String CAMERA = "camera";

    public static final String DISPLAY = "display";

    public static final String LINK = "link";

    public static final String PAD = "pad";

    public static final String PHONE = "phone";

    public static final String REMOTE = "remote";

    public static final String WEBCAM = "webcam";

    public static final LicenseModules INSTANCE = new LicenseModules();

    /**
     * The seven recognised module names; known discards anything outside this list.
     */
    private static final List<String> ALL = CollectionsKt.listOf(new String[]{"display", PHONE, LINK, REMOTE, WEBCAM, CAMERA, PAD});
    private static final String TRIAL = "trial";

    private LicenseModules() {
    }

    public static final List<String> getALL() {
        return ALL;
    }

    /**
     * Matches tier names exactly and case-sensitively. "premium" and "trial" unlock all seven
     * modules, "pro" unlocks everything except webcam and camera, and "basic" unlocks only
     * display. Null or any other value gives an empty set.
     */
    public static final Set<String> forLegacyTier(String tier) {
        if (tier != null) {
            switch (tier) {
                case "premium":
                    return CollectionsKt.toSet(ALL);
                case "pro":
                    return SetsKt.setOf(new String[]{DISPLAY, PHONE, LINK, REMOTE, PAD});
                case "basic":
                    return Collections.singleton(DISPLAY);
                case TRIAL:
                    return CollectionsKt.toSet(ALL);
                default:
                    break;
            }
        }
        return SetsKt.emptySet();
    }

    public static final Set<String> resolveAccount(boolean activeMembership, boolean membershipFetched, String tier, Set<String> explicitModules) {
        // Both flags must be true; otherwise the account gets no modules, even on a trial plan.
        if (!activeMembership || !membershipFetched) {
            return SetsKt.emptySet();
        }
        if (isTrialPlan(tier)) {
            return CollectionsKt.toSet(ALL);
        }
        // Explicit modules take priority over the tier and are returned as given, without passing
        // through known.
        if (explicitModules != null && !explicitModules.isEmpty()) {
            return explicitModules;
        }
        String trimmed;
        String lowerCase;
        // The tier is trimmed and lowercased here, so " Pro " resolves like "pro".
        if (tier == null || (trimmed = StringsKt.trim((CharSequence) tier).toString()) == null || (lowerCase = trimmed.toLowerCase(Locale.ROOT)) == null) {
            lowerCase = null;
        }
        return forLegacyTier(lowerCase);
    }

    /**
     * The account's licence in the order the screens pass it (AuthSettings plan, modules, active,
     * bound): the membership is active when the licence server says "active", and counts as
     * fetched only when a licence is bound to the account.
     */
    public static final Set<String> resolveAccount(String plan, Set<String> modules, boolean active, boolean bound) {
        return resolveAccount(active, bound, plan, modules);
    }

    /**
     * Unlike resolveAccount, the tier is not trimmed or lowercased, so "Pro" maps to nothing. An
     * empty legacy result comes back as null rather than an empty set.
     */
    public static final Set<String> resolve(String tier, Set<String> explicitModules) {
        if (explicitModules != null && !explicitModules.isEmpty()) {
            return explicitModules;
        }
        Set<String> setForLegacyTier = forLegacyTier(tier);
        if (setForLegacyTier.isEmpty()) {
            return null;
        }
        return setForLegacyTier;
    }

    /**
     * Exact comparison: "Trial" or " trial" is false here, while isTrialPlan accepts both.
     */
    public static final boolean isTrial(String tier) {
        return Intrinsics.areEqual(tier, TRIAL);
    }

    public static final Set<String> parse(JSONObject json, String key) {
        // A missing key or a JSON null returns null, whereas an empty array returns an empty set.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        Object objOpt = json.opt(key);
        if (objOpt instanceof JSONArray) {
            JSONArray jSONArray = (JSONArray) objOpt;
            IntRange intRangeO = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRangeO, 10));
            Iterator it = intRangeO.iterator();
            while (it.hasNext()) {
                Object objOpt2 = jSONArray.opt(((IntIterator) it).nextInt());
                // Non-string array entries become null, and known then drops them.
                arrayList.add(objOpt2 instanceof String ? (String) objOpt2 : null);
            }
            return known(arrayList);
        }
        if (!(objOpt instanceof String)) {
            return null;
        }
        // A plain string is split on every comma, so "display, Webcam,foo" yields display and
        // webcam.
        return known(StringsKt.split((CharSequence) objOpt, new char[]{','}, false, 0));
    }

    /**
     * "deck" maps to pad, and remote, webcam and camera map to the module of the same name. Null
     * and every other mode fall back to display, so phone and link are never returned.
     */
    public static final String forMode(String mode) {
        if (mode != null) {
            switch (mode) {
                case "remote":
                    return REMOTE;
                case "deck":
                    return PAD;
                case "webcam":
                    return WEBCAM;
                case "camera":
                    return CAMERA;
            }
        }
        return DISPLAY;
    }

    public static final boolean isTrialPlan(String plan) {
        String trimmed;
        String lowerCase;
        if (plan == null || (trimmed = StringsKt.trim((CharSequence) plan).toString()) == null || (lowerCase = trimmed.toLowerCase(Locale.ROOT)) == null) {
            lowerCase = null;
        }
        return Intrinsics.areEqual(lowerCase, TRIAL);
    }

    /**
     * Each value is trimmed and lowercased, nulls are skipped, names outside ALL are discarded,
     * and duplicates collapse in the final set. For example, [" PAD", "pad", "x"] gives {pad}.
     */
    public static final Set<String> known(Iterable<String> values) {
        String trimmed;
        String lowerCase;
        ArrayList arrayList = new ArrayList();
        for (String str : values) {
            if (str == null || (trimmed = StringsKt.trim((CharSequence) str).toString()) == null || (lowerCase = trimmed.toLowerCase(Locale.ROOT)) == null) {
                lowerCase = null;
            }
            if (lowerCase != null) {
                arrayList.add(lowerCase);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (ALL.contains((String) next)) {
                arrayList2.add(next);
            }
        }
        return CollectionsKt.toSet(arrayList2);
    }
}
