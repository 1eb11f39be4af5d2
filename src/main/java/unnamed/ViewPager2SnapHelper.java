/*
 * Decides where a ViewPager2 page settles. findSnapView picks the child whose center lies nearest
 * the viewport center along the scrollable axis. calculateDistanceToFinalSnap turns that child
 * into a signed x/y offset, and snapToTarget scrolls the recycler view by it when it is nonzero.
 * Axis helpers are cached for each layout manager.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/** Snaps the pager to the child whose center is closest to the center of the viewport. */
public final class ViewPager2SnapHelper extends SnapHelperBase {
    public PagerRecyclerView recyclerView;
    public final ScrollIdleListener scrollListener = new ScrollIdleListener(this);
    public final ViewPager2 viewPager;
    public AxisHelper horizontalHelper;
    public AxisHelper verticalHelper;

    public ViewPager2SnapHelper(ViewPager2 viewPager2) {
        this.viewPager = viewPager2;
    }

    /**
     * Each axis is measured only if the layout can scroll along it, and the other stays 0, so a
     * horizontal pager gets {dx, 0}.
     */
    public final int[] calculateDistanceToFinalSnap(ItemLayoutManager layoutManager, View view) {
        int[] iArr = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            iArr[0] = distanceToCenter(view, getHorizontalHelper(layoutManager));
        } else {
            iArr[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            iArr[1] = distanceToCenter(view, getVerticalHelper(layoutManager));
        } else {
            iArr[1] = 0;
        }
        return iArr;
    }

    public final View findSnapView(ItemLayoutManager layoutManager) {
        Object pagerState = this.viewPager.n.b;
        // No snap view is returned while a fake drag is in progress, so no snap happens.
        if (this.viewPager.isFakeDragging()) {
            return null;
        }
        // Vertical is checked before horizontal, so a layout that scrolls both ways snaps on the
        // vertical axis only.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        }
        if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    public final AxisHelper getHorizontalHelper(ItemLayoutManager layoutManager) {
        AxisHelper axisHelper = this.horizontalHelper;
        // The cached helper is reused only while it was built for the same layout manager;
        // otherwise a new one replaces it.
        if (axisHelper == null || axisHelper.layoutManager != layoutManager) {
            this.horizontalHelper = new AxisHelper(layoutManager, (byte) 0);
        }
        return this.horizontalHelper;
    }

    public final AxisHelper getVerticalHelper(ItemLayoutManager layoutManager) {
        AxisHelper axisHelper = this.verticalHelper;
        if (axisHelper == null || axisHelper.layoutManager != layoutManager) {
            this.verticalHelper = new AxisHelper(layoutManager, (byte) 1);
        }
        return this.verticalHelper;
    }

    public final void snapToTarget() {
        View findSnapView;
        int[] calculateDistanceToFinalSnap;
        RecyclerView recyclerView2 = this.recyclerView;
        // Nothing happens without an attached recycler view, without a layout manager, or with no
        // child to snap to.
        if (recyclerView2 != null) {
            ItemLayoutManager layoutManager = recyclerView2.getLayoutManager();
            if (layoutManager != null && (findSnapView = findSnapView(layoutManager)) != null) {
                calculateDistanceToFinalSnap = calculateDistanceToFinalSnap(layoutManager, findSnapView);
                int i = calculateDistanceToFinalSnap[0];
                // A child that is already centered gives {0, 0}, and no scroll is started.
                if (i != 0 || calculateDistanceToFinalSnap[1] != 0) {
                    this.recyclerView.f0(i, calculateDistanceToFinalSnap[1], false);
                }
            }
        }
    }

    public static View findCenterView(ItemLayoutManager layoutManager, AxisHelper axisHelper) {
        int i;
        int v = layoutManager.getChildCount();
        if (v == 0) {
            return null;
        }
        int startAfterPadding = axisHelper.getStartAfterPadding();
        // The viewport center is the start padding plus half the total space, using integer
        // halves: padding 0 and space 1001 give 500.
        int totalSpace = (axisHelper.getTotalSpace() / 2) + startAfterPadding;
        View view = null;
        int i2 = Integer.MAX_VALUE;
        for (int i3 = 0; i3 < v; i3++) {
            View u = layoutManager.getChildAt(i3);
            int decoratedStart = axisHelper.getDecoratedStart(u);
            int decoratedMeasurement = (axisHelper.getDecoratedMeasurement(u) / 2) + decoratedStart;
            i = Math.abs(decoratedMeasurement - totalSpace);
            // Strict less-than keeps the earliest child on ties; with no children the method has
            // already returned null.
            if (i < i2) {
                view = u;
                i2 = i;
            }
        }
        return view;
    }

    public static int distanceToCenter(View view, AxisHelper axisHelper) {
        int totalSpace = (axisHelper.getTotalSpace() / 2) + axisHelper.getStartAfterPadding();
        // The result is positive when the child's center lies past the viewport center. A child
        // with start 600 and size 400 has center 800, so with a viewport center of 500 the result
        // is 300.
        return ((axisHelper.getDecoratedMeasurement(view) / 2) + axisHelper.getDecoratedStart(view)) - totalSpace;
    }
}
