/*
 * Fixed list pairing the bit flags 1, 2, 4 and 8 with the names of the left Control, Alt, Shift
 * and Meta keys; the bits are distinct, so a mask can combine them.
 */
package unnamed;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class ModifierKeys {
    public static final List MODIFIER_KEYS;

    static {
        MODIFIER_KEYS = CollectionsKt.listOf(new Pair[]{
            new Pair(2, "ControlLeft"),
            new Pair(4, "AltLeft"),
            new Pair(1, "ShiftLeft"),
            new Pair(8, "MetaLeft")
        });
    }
}
