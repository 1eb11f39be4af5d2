/*
 * Pairs a color with a code that is narrowed to a short, so ints outside the short range wrap.
 */
package unnamed;

public final class ColorEntry {
    public final short code;
    public final Color2 color;

    public ColorEntry(int code, Color2 color) {
        this.code = (short) code;
        this.color = color;
    }
}
