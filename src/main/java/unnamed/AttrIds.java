/*
 * Two constant int arrays held in static fields of an abstract class that has no other members.
 */
package unnamed;

public abstract class AttrIds {
    public static final int[] primaryAttrs = {2130903651, 2130904050};
    public static final int[] extraAttrs = {
            16842931,
            2130903663, 2130903664, 2130903665, 2130903714,
            2130903724, 2130903725
    };
}
