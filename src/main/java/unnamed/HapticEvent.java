/*
 * Immutable value for one haptic pulse: intensity and sharpness as floats, delay and duration in
 * milliseconds, with value-based equals, hashCode and toString.
 */
package unnamed;

public final class HapticEvent {
    public final float intensity;
    public final float sharpness;
    public final short delayMs;
    public final short durationMs;

    public HapticEvent(float intensity, float sharpness, long delay, long duration) {
        this.intensity = intensity;
        this.sharpness = sharpness;
        // Milliseconds are narrowed to short, so values above 32767 wrap: a delay of 40000 is
        // stored as -25536.
        this.delayMs = (short) ((int) delay);
        this.durationMs = (short) ((int) duration);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HapticEvent) {
                HapticEvent that = (HapticEvent) other;
                // Floats are compared with Float.compare, so NaN equals NaN and 0.0 differs from
                // -0.0.
                if (Float.compare(this.intensity, that.intensity) == 0 && Float.compare(this.sharpness, that.sharpness) == 0 && this.delayMs == that.delayMs && this.durationMs == that.durationMs) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int res = Float.hashCode(this.intensity);
        // Combines the fields with multiplier 31 in the order intensity, sharpness, delay,
        // duration; for non-negative shorts Long.hashCode equals the value itself.
        return (Long.hashCode(this.durationMs) + ((Long.hashCode(this.delayMs) + ((Float.hashCode(this.sharpness) + (res * 31)) * 31)) * 31));
    }

    @Override
    public String toString() {
        long delay = this.delayMs;
        long duration = this.durationMs;
        return "DeckHapticEvent(intensity=" + this.intensity + ", sharpness=" + this.sharpness + ", delayMs=" + delay + ", durationMs=" + duration + ")";
    }
}
