/*
 * Measures child views along one axis of a LayoutManager, chosen by kind. The measurements include
 * each child's decoration insets and margins, plus the manager's padding. Children must carry
 * BehaviorLayoutParams, or the cast throws ClassCastException.
 */
package unnamed;

import android.view.View;

public final class LayoutOrientationHelper {
    // 0 measures along the horizontal axis, anything else along the vertical axis
    public final byte kind;
    public final LayoutManager helper;

    public LayoutOrientationHelper(LayoutManager recyclerView$LayoutManager, byte b) {
        this.kind = b;
        this.helper = recyclerView$LayoutManager;
    }

    /**
     * Outer end edge: right + inset.right + rightMargin. For example, right 100, inset 4 and
     * margin 8 give 112. The vertical axis does the same with bottom values.
     */
    public final int getEndWithMargin(View view) {
        switch (this.kind) {
            case 0: {
                final BehaviorLayoutParams j = (BehaviorLayoutParams) view.getLayoutParams();
                return view.getRight() + ((BehaviorLayoutParams) view.getLayoutParams()).insets.right + j.rightMargin;
            }
            default: {
                final BehaviorLayoutParams i = (BehaviorLayoutParams) view.getLayoutParams();
                return view.getBottom() + ((BehaviorLayoutParams) view.getLayoutParams()).insets.bottom + i.bottomMargin;
            }
        }
    }

    /**
     * Mirror of getEndWithMargin: insets and margin are subtracted, so left 20, inset 4 and margin
     * 8 give 8.
     */
    public final int getStartWithMargin(View view) {
        switch (this.kind) {
            case 0: {
                final BehaviorLayoutParams j = (BehaviorLayoutParams) view.getLayoutParams();
                return view.getLeft() - ((BehaviorLayoutParams) view.getLayoutParams()).insets.left - j.leftMargin;
            }
            default: {
                final BehaviorLayoutParams i = (BehaviorLayoutParams) view.getLayoutParams();
                return view.getTop() - ((BehaviorLayoutParams) view.getLayoutParams()).insets.top - i.topMargin;
            }
        }
    }

    /**
     * End coordinate of the usable area: size minus end padding. Width 1080 with right padding 16
     * gives 1064.
     */
    public final int getRange() {
        switch (this.kind) {
            case 0: {
                final LayoutManager helper = this.helper;
                return helper.mWidth - helper.getPaddingRight();
            }
            default: {
                final LayoutManager helper2 = this.helper;
                return helper2.mHeight - helper2.getPaddingBottom();
            }
        }
    }

    /**
     * Start coordinate of the usable area, which is just the start padding.
     */
    public final int getInnerSize() {
        switch (this.kind) {
            case 0: {
                return this.helper.getPaddingLeft();
            }
            default: {
                return this.helper.getPaddingTop();
            }
        }
    }
}
