/*
 * A ScrollView whose measured height never goes above maxHeight.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView
extends ScrollView {

    /**
     * This starts at 0, which caps the height at 0 until a value is assigned.
     */
    public int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    // Measures at most maxHeight tall, or less when the parent allows less.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = this.maxHeight;
        // Mode 0 is UNSPECIFIED, and Integer.MIN_VALUE is AT_MOST. For example, EXACTLY 800 with
        // maxHeight 500 gives AT_MOST 500.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mode != 0 ? Math.min(size, maxHeight) : maxHeight, Integer.MIN_VALUE));
    }
}
