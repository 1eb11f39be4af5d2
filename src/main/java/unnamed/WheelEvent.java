/*
 * Value event holding horizontal and vertical scroll steps; equality, hash and text all derive
 * from dx and dy alone.
 */
package unnamed;

/**
 * Scrolls by whole pixels ("wh"); ScrollAccumulator keeps the fractions.
 */
public final class WheelEvent implements ButtonEvent {
    public final int dx;
    public final int dy;

    public WheelEvent(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WheelEvent)) {
            return false;
        }
        WheelEvent that = (WheelEvent) other;
        return dx == that.dx && dy == that.dy;
    }

    @Override
    public final int hashCode() {
        // dx times 31 plus dy: (1, 0) gives 31, as does (0, 31), so unequal events can share a
        // hash.
        return dx * 31 + dy;
    }

    @Override
    public final String toString() {
        return "Wheel(dx=" + dx + ", dy=" + dy + ")";
    }
}
