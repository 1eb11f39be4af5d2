/*
 * Value key pairing a key code with an id, with equality and hashing over both.
 */
package unnamed;

public final class PresetKey {
    public final short keyCode;

    public final String id;

    public PresetKey(int keyCode, String id) {
        // The code is narrowed to 16 bits, so values outside the short range wrap, e.g. 65537 is
        // stored as 1.
        this.keyCode = (short) keyCode;
        this.id = id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PresetKey) {
                PresetKey presetKey = (PresetKey) obj;
                if (this.keyCode == presetKey.keyCode && this.id.equals(presetKey.id)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null id makes hashCode and equals throw NullPointerException.
        return this.id.hashCode() + (Integer.hashCode(this.keyCode) * 31);
    }

    @Override
    public final String toString() {
        return "PresetKey(keyCode=" + ((int) this.keyCode) + ", id=" + this.id + ")";
    }
}
