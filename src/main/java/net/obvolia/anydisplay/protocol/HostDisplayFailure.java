/*
 * Sorts signalling messages into the two host display failures. Companion.classify considers only
 * a "status" message whose status is "error". An "extend-unavailable" reason always maps to
 * EXTEND_UNAVAILABLE. Any other error maps to START_FAILED, unless ignoreStartFailure is set, in
 * which case it returns null.
 */
package net.obvolia.anydisplay.protocol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum HostDisplayFailure {
    EXTEND_UNAVAILABLE,
    START_FAILED;


    public static final String EXTEND_UNAVAILABLE_REASON = "extend-unavailable";

    private static final EnumEntries<HostDisplayFailure> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    public static EnumEntries<HostDisplayFailure> getEntries() {
        return ENTRIES;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final HostDisplayFailure classify(SignalingMessage message, boolean ignoreStartFailure) {
            if (!Intrinsics.areEqual(message.getType(), "status") || !Intrinsics.areEqual(message.getStatus(), "error")) {
                return null;
            }
            if (Intrinsics.areEqual(message.getReason(), HostDisplayFailure.EXTEND_UNAVAILABLE_REASON)) {
                return HostDisplayFailure.EXTEND_UNAVAILABLE;
            }
            if (ignoreStartFailure) {
                return null;
            }
            return HostDisplayFailure.START_FAILED;
        }

        private Companion() {
        }
    }
}
