/*
 * Recognises the four plan names exactly as written, case-sensitively. normalize returns the name
 * or null, and isPaid is true for any recognised name, including "trial".
 */
package net.obvolia.anydisplay.protocol;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class LicenseTier {

    public static final LicenseTier INSTANCE = new LicenseTier();

    private static final Set<String> all = SetsKt.setOf(new String[]{"trial", "basic", "pro", "premium"});

    private LicenseTier() {
    }

    public static final Set<String> getAll() {
        return all;
    }

    public static final String normalize(String value) {
        if (value != null && all.contains(value)) {
            return value;
        }
        return null;
    }

    public static final boolean isPaid(String tier) {
        return normalize(tier) != null;
    }
}
