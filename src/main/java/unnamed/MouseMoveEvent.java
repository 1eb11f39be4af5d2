/*
 * Value object for one absolute cursor move; equality, hash and text depend only on x and y.
 */
package unnamed;

/**
 * Moves the remote cursor to (x, y), both in 0..1 of the remote screen ("mm").
 */
public final class MouseMoveEvent implements ButtonEvent {
    public final float x;
    public final float y;

    public MouseMoveEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MouseMoveEvent)) {
            return false;
        }
        MouseMoveEvent that = (MouseMoveEvent) other;
        // Float.compare makes NaN equal to NaN and tells 0.0f from -0.0f, matching Float.hashCode.
        return Float.compare(x, that.x) == 0 && Float.compare(y, that.y) == 0;
    }

    @Override
    public final int hashCode() {
        // Swapped coordinates such as (0.2, 0.8) and (0.8, 0.2) usually hash differently.
        return Float.hashCode(x) * 31 + Float.hashCode(y);
    }

    @Override
    public final String toString() {
        return "MouseMove(x=" + x + ", y=" + y + ")";
    }
}
