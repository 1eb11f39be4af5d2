/*
 * Snaps the owner's pager after a real scroll settles. Only non-zero deltas mark scrolling.
 * Reaching state 0 (idle) then clears the flag before snapToTarget, so each scroll snaps once.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollIdleListener extends RecyclerScrollListener {
    public final ViewPager2SnapHelper owner;
    public boolean scrolling;

    public ScrollIdleListener(ViewPager2SnapHelper viewPager2SnapHelper) {
        this.owner = viewPager2SnapHelper;
        this.scrolling = false;
    }

    @Override
    public final void onScrollStateChanged(int i) {
        if (i == 0 && this.scrolling) {
            this.scrolling = false;
            this.owner.snapToTarget();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        if (i == 0 && i2 == 0) {
            return;
        }
        this.scrolling = true;
    }
}
