package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that is never measured taller than maxHeight; the bottom sheet of UiHelper sits in one so
 * that a long settings list scrolls instead of filling the screen.
 */
public final class MaxHeightLayout extends FrameLayout {
    public final int maxHeight;

    public MaxHeightLayout(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified parent gives maxHeight as the limit; otherwise the smaller of the two.
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        int limit = mode == View.MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST));
    }
}
