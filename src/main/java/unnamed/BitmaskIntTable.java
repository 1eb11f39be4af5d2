package unnamed;

// Up to ten int values indexed by id; bit n of flags marks value n as set.
public final class BitmaskIntTable {
    public int flags;
    /**
     * Ten slots fit in the low ten bits of flags.
     */
    public final int[] slots = new int[10];

    // Value of slot 7, or 65535 when it has not been set.
    public final int getCode() {
        // A stored value of 65535 cannot be told apart from an unset slot 7.
        return ((flags & (1 << 7)) != 0) ? slots[7] : 65535;
    }

    // Ids outside the slot range are ignored.
    public final void put(int idx, int value) {
        // A negative id would give a wrapped shift, so it is rejected before the bit is set.
        if (idx < 0) return;
        if (idx >= slots.length) return;
        // Putting the same id again overwrites its value; the flag stays set.
        flags = (flags | (1 << idx));
        slots[idx] = value;
    }
}
