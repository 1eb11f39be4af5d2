/*
 * On every scroll, works out which scrollbar axes should show and where their thumbs sit, writes
 * the results into the shared FastScroller, and moves its state.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/* Sets the new offset when scrolling. */
public final class ScrollbarScrollListener extends RecyclerScrollListener {
  public final FastScroller scrollbar;

  public ScrollbarScrollListener(FastScroller scroller) {
    scrollbar = scroller;
  }

  /**
   * The reported deltas go unused: offsets are read from the scrolled view, and ranges from the
   * scroller's own recyclerView.
   */
  @Override public final void onScrolled(RecyclerView recyclerView, int xOffset, int yOffset) {
    int horizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
    int verticalOffset = recyclerView.computeVerticalScrollOffset();
    final FastScroller scrollbar = this.scrollbar;
    final int minScrollbarLength = scrollbar.minThumb;
    final int range = scrollbar.recyclerView.computeVerticalScrollRange();
    final int offsetRange = scrollbar.viewHeight;
    // An axis shows only when the content is longer than the view and the view is at least
    // minThumb long.
    scrollbar.verticalVisible = range - offsetRange > 0 && offsetRange >= minScrollbarLength;
    
    final int horizontalScrollRange = scrollbar.recyclerView.computeHorizontalScrollRange();
    final int horizontalOffsetRange = scrollbar.viewWidth;
    scrollbar.horizontalVisible = horizontalScrollRange - horizontalOffsetRange > 0 && horizontalOffsetRange >= minScrollbarLength;
    
    // When neither axis shows, the state drops to 0 and no position is updated.
    if (!scrollbar.verticalVisible && !scrollbar.horizontalVisible) {
      if (scrollbar.state != 0) scrollbar.setState(0);
      return;
    }
    if (scrollbar.verticalVisible) {
      final float middleScreenPos = verticalOffset + offsetRange / 2.0f;
      // The thumb is placed by the viewport's middle. For range 2000, height 500 and offset 250,
      // the middle is 500 and the offset is 500*500/2000 = 125. The integer thumb size is
      // 250000/2000 = 125.
      scrollbar.verticalOffset = (int) (offsetRange * middleScreenPos / range);
      scrollbar.verticalThumbSize = Math.min(offsetRange, (offsetRange * offsetRange) / range);
    }
    if (scrollbar.horizontalVisible) {
      final float middleScreenPos = horizontalScrollOffset + horizontalOffsetRange / 2.0f;
      scrollbar.horizontalOffset = (int) (horizontalOffsetRange * middleScreenPos / horizontalScrollRange);
      scrollbar.horizontalThumbSize =  Math.min(horizontalOffsetRange, (horizontalOffsetRange * horizontalOffsetRange) / horizontalScrollRange);
    }
    // States other than 0 and 1 are left unchanged.
    if (scrollbar.state == 0 || scrollbar.state == 1) scrollbar.setState(1);
  }
}
