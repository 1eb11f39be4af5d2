/*
 * Lists the pen event phases, each carrying the byte id that PenPacket.encode writes as the
 * packet's phase field, with ids running 0 to 6 in declaration order.
 */
package net.obvolia.anydisplay.protocol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PenPhase {
    PROXIMITY_ENTER((byte) 0),
    HOVER_MOVE((byte) 1),
    DOWN((byte) 2),
    MOVE((byte) 3),
    UP((byte) 4),
    CANCEL((byte) 5),
    PROXIMITY_EXIT((byte) 6);

    private static final EnumEntries<PenPhase> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final byte id;

    PenPhase(byte b) {
        this.id = b;
    }

    public static EnumEntries<PenPhase> getEntries() {
        return $ENTRIES;
    }

    public final byte getId() {
        return this.id;
    }
}
