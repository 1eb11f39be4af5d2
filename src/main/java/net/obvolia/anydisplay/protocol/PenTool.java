/*
 * Names the two pen tools and the byte id PenPacket.encode writes for each, 0 for PEN and 1 for
 * ERASER.
 */
package net.obvolia.anydisplay.protocol;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PenTool {
    PEN((byte) 0),
    ERASER((byte) 1);

    private static final EnumEntries<PenTool> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final byte id;

    PenTool(byte b) {
        this.id = b;
    }

    public static EnumEntries<PenTool> getEntries() {
        return $ENTRIES;
    }

    public final byte getId() {
        return this.id;
    }
}
