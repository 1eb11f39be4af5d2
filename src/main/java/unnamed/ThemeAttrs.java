/*
 * Holds a single fixed array of twelve int attribute resource ids, in declaration order.
 */
package unnamed;

/** Styleable attribute ids. */
public abstract class ThemeAttrs {

  public static final int[] ATTRS = {
    16842948,
    16842987,
    16842993,
    2130903507,
    2130903508,
    2130903509,
    2130903510,
    2130903511,
    2130903662,
    2130903965,
    2130904021,
    2130904032
  };
}
