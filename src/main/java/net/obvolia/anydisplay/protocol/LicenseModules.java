package net.obvolia.anydisplay.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ColorResources;
import unnamed.CollectionUtils2;
import unnamed.CollectionUtils3;
import unnamed.CollectionUtilsKt;
import unnamed.CollectionsUtils;
import unnamed.EmptySet;
import unnamed.Intrinsics;
import unnamed.IntRange;
import unnamed.IntRangeIterator;
import unnamed.StringUtils;

public final class LicenseModules {

    public static final String CAMERA = "camera";

    public static final String DISPLAY = "display";

    public static final String LINK = "link";

    public static final String PAD = "pad";

    public static final String PHONE = "phone";

    public static final String REMOTE = "remote";

    public static final String WEBCAM = "webcam";

    public static final LicenseModules INSTANCE = new LicenseModules();

    private static final List<String> ALL = CollectionUtilsKt.listOf(new String[]{"display", PHONE, LINK, REMOTE, WEBCAM, CAMERA, PAD});
    private static final String TRIAL = "trial";

    private LicenseModules() {
    }

    public final List<String> getALL() {
        return ALL;
    }

    /**
     * Matching is exact and case-sensitive; resolveAccount lowercases first. Trial and premium
     * grant every module. Null or unknown tiers give an empty set.
     */
    public final Set<String> forLegacyTier(String tier) {
        if (tier != null) {
            switch (tier) {
                case "premium":
                    return CollectionsUtils.toSet(ALL);
                case "pro":
                    return CollectionUtils2.setOf(new String[]{DISPLAY, PHONE, LINK, REMOTE, PAD});
                case "basic":
                    return Collections.singleton(DISPLAY);
                case TRIAL:
                    return CollectionsUtils.toSet(ALL);
                default:
                    break;
            }
        }
        return EmptySet.INSTANCE;
    }

    /**
     * Order matters. Without an active, fetched membership the result is empty even if modules are
     * given. A trial plan, matched case-insensitively, overrides explicit modules. A non-empty
     * explicit set is returned as given, without a known() check. Otherwise the trimmed,
     * lowercased legacy tier decides.
     */
    public final Set<String> resolveAccount(boolean activeMembership, boolean membershipFetched, String tier, Set<String> explicitModules) {
        if (!activeMembership || !membershipFetched) {
            return EmptySet.INSTANCE;
        }
        if (isTrialPlan(tier)) {
            return CollectionsUtils.toSet(ALL);
        }
        if (explicitModules != null && !explicitModules.isEmpty()) {
            return explicitModules;
        }
        String trimmed;
        String lowerCase;
        if (tier == null || (trimmed = StringUtils.trim(tier).toString()) == null || (lowerCase = trimmed.toLowerCase(Locale.ROOT)) == null) {
            lowerCase = null;
        }
        return forLegacyTier(lowerCase);
    }

    /**
     * Unlike resolveAccount, the tier is not trimmed or lowercased. An empty result becomes null
     * so callers can tell that nothing was resolved.
     */
    public final Set<String> resolve(String tier, Set<String> explicitModules) {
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
     * Exact comparison; isTrialPlan also accepts spacing and case variants.
     */
    public final boolean isTrial(String tier) {
        return Intrinsics.areEqual(tier, TRIAL);
    }

    /**
     * A missing key or JSON null gives null. An array keeps only its string elements. A string is
     * split on commas. Any other type gives null. The result can be an empty set, which is not the
     * same as null.
     */
    public final Set<String> parse(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        Object objOpt = json.opt(key);
        if (objOpt instanceof JSONArray) {
            JSONArray jSONArray = (JSONArray) objOpt;
            IntRange intRangeO = ColorResources.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList(CollectionUtils3.collectionSizeOrDefault(intRangeO));
            Iterator it = intRangeO.iterator();
            while (it.hasNext()) {
                Object objOpt2 = jSONArray.opt(((IntRangeIterator) it).nextInt());
                arrayList.add(objOpt2 instanceof String ? (String) objOpt2 : null);
            }
            return known(arrayList);
        }
        if (!(objOpt instanceof String)) {
            return null;
        }
        return known(StringUtils.split((CharSequence) objOpt, new char[]{','}, 6));
    }

    /**
     * "deck" maps to pad. Null and every unlisted mode count as display.
     */
    public final String forMode(String mode) {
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

    public final boolean isTrialPlan(String plan) {
        String trimmed;
        String lowerCase;
        if (plan == null || (trimmed = StringUtils.trim(plan).toString()) == null || (lowerCase = trimmed.toLowerCase(Locale.ROOT)) == null) {
            lowerCase = null;
        }
        return Intrinsics.areEqual(lowerCase, TRIAL);
    }

    /**
     * Values are trimmed and lowercased; nulls and unknown names are dropped and duplicates
     * collapse. For example, [" Display ", "PAD", "foo"] gives {display, pad}.
     */
    public final Set<String> known(Iterable<String> values) {
        String trimmed;
        String lowerCase;
        ArrayList arrayList = new ArrayList();
        for (String str : values) {
            if (str == null || (trimmed = StringUtils.trim(str).toString()) == null || (lowerCase = trimmed.toLowerCase(Locale.ROOT)) == null) {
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
        return CollectionsUtils.toSet(arrayList2);
    }
}
