/*
 * Layout parameters that add a public StaggeredSpanHelper slot, behavior2, to
 * BehaviorLayoutParams; each constructor only forwards its arguments to the matching superclass
 * constructor and leaves behavior2 null.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams extends BehaviorLayoutParams {
    public StaggeredSpanHelper behavior2;

    public ExtendedLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public ExtendedLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ExtendedLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public ExtendedLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
