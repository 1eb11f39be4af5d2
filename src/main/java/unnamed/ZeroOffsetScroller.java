/*
 * Smooth scroller that asks for zero horizontal and vertical movement to make a view visible, and
 * gives no direction vector for any position.
 */
package unnamed;

import androidx.recyclerview.widget.LinearSmoothScroller;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;

public final class ZeroOffsetScroller extends LinearSmoothScroller
{
    @Override
    public final int calculateDxToMakeVisible(final View view, final int n) {
        return 0;
    }

    @Override
    public final int calculateDyToMakeVisible(final View view, final int n) {
        return 0;
    }

    @Override
    public final PointF computeScrollVectorForPosition(final int n) {
        // A null vector supplies no direction toward targets that are not yet laid out.
        return null;
    }

    public ZeroOffsetScroller(final Context context) {
        super(context);
    }
}
