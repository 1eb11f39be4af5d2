/*
 * Tracks the adapter position to lay out next and supplies a view for it, preferring a list of
 * scrapped view holders when one is set. findViewForPosition takes the scrap view that matches the
 * anchor, then calls updateAnchorPosition to move the anchor to the closest remaining scrap view
 * in the step direction. Without a scrap list it asks the recycler and advances the anchor by
 * step.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class LayoutAnchorFinder {
    public int anchorPosition;
    public int childCount;
    public int endOffset;
    public boolean isPreLayout;
    public boolean isValid;
    public int lastOffset;
    public int recycleCount;
    public List scrapViews;
    public int scrollOffset;
    public int startOffset;
    public int step;
    public int extraSpace = 0;

    // Moves the anchor to the nearest scrapped view ahead in the layout direction.
    public final void updateAnchorPosition(View view) {
        int distance;
        int size = this.scrapViews.size();
        View closest = null;
        int i = Integer.MAX_VALUE;
        for (int index = 0; index < size; index++) {
            View candidate = ((ViewSnapshot) this.scrapViews.get(index)).itemView;
            ItemLayoutParams layoutParams = (ItemLayoutParams) candidate.getLayoutParams();
            // distance is the position gap scaled by step, so only views at or past the anchor in
            // the layout direction count. For example, anchor 5 and step 1 with views at 4, 7 and
            // 9 give -3, 2 and 4, and the anchor becomes 7. A distance of 0 cannot be beaten, so
            // the scan stops there.
            if (candidate != view && !layoutParams.viewSnapshot.isRemoved() && (distance = (layoutParams.viewSnapshot.getLayoutPosition() - this.anchorPosition) * this.step) >= 0 && distance < i) {
                if (distance == 0) {
                    closest = candidate;
                    break;
                } else {
                    closest = candidate;
                    i = distance;
                }
            }
        }
        if (closest == null) {
            // -1 is set when every scrap view is removed, lies behind the anchor, or is the view
            // just returned.
            this.anchorPosition = -1;
        } else {
            this.anchorPosition = ((ItemLayoutParams) closest.getLayoutParams()).viewSnapshot.getLayoutPosition();
        }
    }

    public final View findViewForPosition(ViewRecycler recycler) {
        List list = this.scrapViews;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = ((ViewSnapshot) this.scrapViews.get(i)).itemView;
                ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
                if (!layoutParams.viewSnapshot.isRemoved() && this.anchorPosition == layoutParams.viewSnapshot.getLayoutPosition()) {
                    updateAnchorPosition(view);
                    return view;
                }
            }
            // With a scrap list set the recycler is never asked, and null is returned when no
            // unremoved scrap view sits at the anchor.
            return null;
        }
        View recycledView = recycler.getViewForPosition(this.anchorPosition, Long.MAX_VALUE).itemView;
        this.anchorPosition += this.step;
        return recycledView;
    }
}
