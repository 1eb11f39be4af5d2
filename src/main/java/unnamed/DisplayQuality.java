/*
 * Three quality levels in declaration order, storing 1, 2 and 3 as byte levels.
 */
package unnamed;

public enum DisplayQuality {
    RICH(1),
    BASIC(2),
    NONE(3);

    public static final ColorUtils defaultSettings = new ColorUtils((byte) 20);
    public final byte level;

    DisplayQuality(int i) {
        this.level = (byte) i;
    }
}
