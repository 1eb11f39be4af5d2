/*
 * Holds two public static int arrays of fixed resource ids, two in the first and seven in the
 * second.
 */
package unnamed;

// attribute id arrays
public abstract class ThemeAttrIds {

    public static final int[] colorAttrIds = {
        2130903651,
        2130904050,
    };

    public static final int[] styleableAttrIds = {
        16842931,
        2130903663,
        2130903664,
        2130903665,
        2130903714,
        2130903724,
        2130903725,
    };
}
