package unnamed;

import java.util.List;

public abstract class ModifierKeys {
    public static final List MODIFIER_KEYS;

    static {
        // Each pair holds a modifier bit mask and a key code name; the masks 1, 2, 4 and 8 are
        // distinct bits.
        MODIFIER_KEYS = ListUtils.listOf(new ValuePair[]{
            new ValuePair(2, "ControlLeft"),
            new ValuePair(4, "AltLeft"),
            new ValuePair(1, "ShiftLeft"),
            new ValuePair(8, "MetaLeft")
        });
    }
}
