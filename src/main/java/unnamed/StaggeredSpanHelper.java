/*
 * Tracks the views placed in one span of a StaggeredGridLayoutManager, in the order stored in
 * views, and caches their outer edges. Edge lookups fill cachedStart and cachedEnd from the first
 * or last view on demand, and clear resets them to the Integer.MIN_VALUE sentinel. Visibility and
 * focus searches walk the list in a direction chosen by the manager's mReverseLayout, measuring
 * each view through its mPrimaryOrientation.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public final class StaggeredSpanHelper {
    /**
     * Integer.MIN_VALUE means not yet computed.
     */
    public int cachedEnd;
    public int cachedStart;
    /**
     * clear resets it to 0, and no other method here reads or changes it.
     */
    public int deletedSize;
    public final StaggeredGridLayoutManager layoutManager;
    public final ArrayList views = new ArrayList();
    public final int span;

    public StaggeredSpanHelper(StaggeredGridLayoutManager manager, int spanIndex) {
        this.layoutManager = manager;
        this.cachedStart = Integer.MIN_VALUE;
        this.cachedEnd = Integer.MIN_VALUE;
        this.deletedSize = 0;
        this.span = spanIndex;
    }

    /**
     * Requires at least one view. It caches the decorated end of the last view in the list.
     */
    public final void cacheEndView() {
        ArrayList views = this.views;
        View view = (View) views.get(views.size() - 1);
        ExtendedLayoutParams layoutParams = (ExtendedLayoutParams) view.getLayoutParams();
        this.cachedEnd = layoutManager.mPrimaryOrientation.getDecoratedEnd(view);
    }

    public final void clear() {
        views.clear();
        cachedStart = Integer.MIN_VALUE;
        cachedEnd = Integer.MIN_VALUE;
        deletedSize = 0;
    }

    /**
     * In reverse layout the list is walked from its end, so the result is taken from the opposite
     * side.
     */
    public final int findFirstVisiblePosition() {
        if (layoutManager.mReverseLayout) {
            return findVisibleInRange(views.size() - 1, -1);
        }
        return findVisibleInRange(0, views.size());
    }

    public final int findLastVisiblePosition() {
        if (layoutManager.mReverseLayout) {
            return findVisibleInRange(0, views.size());
        }
        return findVisibleInRange(views.size() - 1, -1);
    }

    /**
     * Walks indexes from start toward end, which is exclusive and may be -1 for a backward walk.
     * It returns the adapter position of the first view that overlaps the padded area without
     * lying fully inside it, or -1 if no view qualifies. For example, with bounds 0..100, a view
     * spanning -20..40 is returned, while one spanning 10..90 is passed over.
     */
    public final int findVisibleInRange(int start, int end) {
        int startLine = layoutManager.mPrimaryOrientation.getStartAfterPadding();
        int endLine = layoutManager.mPrimaryOrientation.getEndAfterPadding();
        // The step sign comes from the relative order of the arguments, so (size - 1, -1) walks
        // backward. With an empty list start already equals end, so the loop never runs.
        int nextIndex = end > start ? 1 : -1;
        for (int i = start; i != end; i += nextIndex) {
            View v = (View) views.get(i);
            int vStart = layoutManager.mPrimaryOrientation.getDecoratedStart(v);
            int vEnd = layoutManager.mPrimaryOrientation.getDecoratedEnd(v);
            boolean startBounded = vStart <= endLine;
            boolean endBounded = vEnd >= startLine;
            if (startBounded) {
                if (endBounded) {
                    boolean startWithinBounds = vStart >= startLine;
                    boolean endWithinBounds = vEnd <= endLine;
                    if (!startWithinBounds || !endWithinBounds) {
                        return LayoutManager.getPosition(v);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the cached end edge of the last view, computing it on first use. def is returned
     * only when the span holds no views.
     */
    public final int getStartLine(int def) {
        if (cachedEnd != Integer.MIN_VALUE) {
            return cachedEnd;
        } else {
            if (views.size() == 0) {
                return def;
            }
            cacheEndView();
            return cachedEnd;
        }
    }

    /**
     * Collects the farthest run of focusable views, starting at one end of the list and stopping
     * at the first view that is not focusable or that reaches findOrigin. With direction -1 in
     * forward layout, positions 3, 4, 5 all focusable and origin 5, it returns the view at 4. It
     * returns null when the first view checked already stops the walk.
     */
    public final View findFocusableView(int findOrigin, int direction) {
        View unfocusableView = null;
        View candidate;
        if (direction == -1) {
            int limit = views.size();
            for (int i = 0; i < limit; i++) {
                candidate = (View) views.get(i);
                // In reverse layout, positions at or below the origin end the forward walk.
                // Otherwise positions at or above it end the walk.
                if (layoutManager.mReverseLayout && LayoutManager.getPosition(candidate) <= findOrigin
                        || !layoutManager.mReverseLayout && LayoutManager.getPosition(candidate) >= findOrigin) {
                    break;
                } else if (candidate.hasFocusable()) {
                    unfocusableView = candidate;
                } else {
                    break;
                }
            }
            return unfocusableView;
        } else {
            // Any direction other than -1 walks from the last view backward, with the origin
            // comparisons mirrored.
            for (int i = views.size() - 1; i >= 0; --i) {
                candidate = (View) views.get(i);
                if (layoutManager.mReverseLayout && LayoutManager.getPosition(candidate) >= findOrigin
                        || !layoutManager.mReverseLayout && LayoutManager.getPosition(candidate) <= findOrigin) break;
                else if (candidate.hasFocusable()) {
                    unfocusableView = candidate;
                } else {
                    break;
                }
            }
            return unfocusableView;
        }
    }

    /**
     * Returns the cached start edge of the first view, filling it from its decorated start on
     * first use. def is returned for an empty span.
     */
    public final int getEndLine(int def) {

        if (cachedStart != Integer.MIN_VALUE) {
            return cachedStart;
        } else if (views.size() == 0) {
            return def;
        } else {

            View view = (View) views.get(0);
            ExtendedLayoutParams lp = (ExtendedLayoutParams) view.getLayoutParams();
            this.cachedStart = layoutManager.mPrimaryOrientation.getDecoratedStart(view);
            return this.cachedStart;

        }
    }
}
