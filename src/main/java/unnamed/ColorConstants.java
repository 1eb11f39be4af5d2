/*
 * Keeps one shared default Color2, built once at class load from a fixed string.
 */
package unnamed;

public abstract class ColorConstants {
    public static final Color2 defaultColor;

    static {
        defaultColor = AndroidCompat.VARIANT_8("000000ffff");
    }
}
