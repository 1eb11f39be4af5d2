package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Soft modifier keys of the key strip (masks 1 shift, 2 control, 4 alt, 8 meta). values holds the
 * state of each mask that is not OFF; keys the time of its last tap, so that a second tap within
 * 400 ms locks it.
 */
public final class SoftModifiers {
    public final LinkedHashMap values = new LinkedHashMap();
    public final LinkedHashMap keys = new LinkedHashMap();

    /** The mask bits of the modifiers in force. */
    public final int getMetaState() {
        int meta = 0;
        for (Object entry : values.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (e.getValue() != ModifierState.OFF) {
                meta |= ((Number) e.getKey()).intValue();
            }
        }
        return meta;
    }

    /** A tap: OFF becomes ONCE, a quick second tap LOCKED, anything else OFF. */
    public final void toggle(int mask, long now) {
        ModifierState state = (ModifierState) values.get(mask);
        Long lastTap = (Long) keys.get(mask);
        keys.put(mask, now);
        if (state == null || state == ModifierState.OFF) {
            values.put(mask, ModifierState.ONCE);
        } else if (state == ModifierState.ONCE && lastTap != null && now - lastTap <= 400L) {
            values.put(mask, ModifierState.LOCKED);
        } else {
            values.remove(mask);
        }
    }

    /** After a key went out: modifiers held for one key are released, locked ones stay. */
    public final void releaseOnce() {
        values.values().removeIf(state -> state == ModifierState.ONCE);
    }
}
