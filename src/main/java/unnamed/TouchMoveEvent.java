package unnamed;

/**
 * A cursor move that also carries the relative motion (dx, dy) for hosts that take pointer
 * deltas ("mm" with "rel").
 */
public final class TouchMoveEvent implements ButtonEvent {
    public final float x;
    public final float y;
    public final float dx;
    public final float dy;

    public TouchMoveEvent(float x, float y, float dx, float dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final String toString() {
        return "TouchMove(x=" + x + ", y=" + y + ", dx=" + dx + ", dy=" + dy + ")";
    }
}
