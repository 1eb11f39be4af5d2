/*
 * Single-entry attribute array with android.R.attr.orientation, in the form obtainStyledAttributes
 * takes.
 */
package unnamed;

public abstract class OrientationAttrs {
    public static final int[] orientationAttr = {android.R.attr.orientation};
}
