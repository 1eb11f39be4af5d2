package unnamed;

/**
 * One pointer of a touch event: view position and pointer id.
 */
public final class PointerSample {
    public final float x;
    public final float y;
    public final int id;

    public PointerSample(float x, float y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}
