package unnamed;

/**
 * A key down ("kd"): code is the DOM key code name ("KeyA", "ControlLeft"), key the key value and
 * mods the modifier bits held (1 shift, 2 control, 4 alt, 8 meta, as in ModifierKeys).
 */
public final class KeyDownEvent implements ButtonEvent {
    public final int mods;
    public final String code;
    public final String key;

    public KeyDownEvent(int mods, String code, String key) {
        this.mods = mods;
        this.code = code;
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyDownEvent)) {
            return false;
        }
        KeyDownEvent that = (KeyDownEvent) other;
        return mods == that.mods && code.equals(that.code) && key.equals(that.key);
    }

    @Override
    public final int hashCode() {
        return (mods * 31 + code.hashCode()) * 31 + key.hashCode();
    }

    @Override
    public final String toString() {
        return "KeyDown(mods=" + mods + ", code=" + code + ", key=" + key + ")";
    }
}
