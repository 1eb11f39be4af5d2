/*
 * Holds one shared array of thirteen fixed int values whose order is part of its content.
 */
package unnamed;

public abstract class ThemeAttributes {
    public static final int[] themeAttrs = {16843071, 16843072, 2130903194, 2130903195, 2130903196, 2130903198, 2130903199,
            2130903200, 2130903360, 2130903361, 2130903363, 2130903364, 2130903366};
}
