/*
 * Mutable holder for a shadow's color, radius and count.
 */
package unnamed;

public final class ShadowParams {
    public int color;
    public float radius;
    public int count;
}
