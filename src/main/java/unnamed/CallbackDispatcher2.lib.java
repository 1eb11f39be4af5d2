// androidx ViewPager2's CompositeOnPageChangeCallback, which R8 had merged into CallbackDispatcher2
// as its kind 0 (the no-argument constructor and the kind 0 branches, moved here unchanged). The
// library runs its own; kept out of the build (not-built.txt).
package unnamed;

  public CallbackDispatcher2() {
    this.kind = 0;
    this.callbacks = new ArrayList(3);
  }

      case 0:
        // The size is read once at loop start, so listeners added during dispatch are not called
        // this round. A ConcurrentModificationException is rethrown as IllegalStateException.
        try {
          List list = (List) this.callbacks;
          for (int i = 0, size = list.size(); i < size; i++) {
          
            ((PageChangeListener) list.get(i)).onPageScrollStateChanged(state);
          
          }
          return;
        } catch (ConcurrentModificationException e) {
          throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
        }

      case 0:
        // Same dispatch rule as scroll-state changes: the size is read once, and concurrent
        // modification becomes IllegalStateException.
        try {
          List list = (List) this.callbacks;
          for (int i = 0, size = list.size(); i < size; i++) {
          
            ((PageChangeListener) list.get(i)).onPageScrolled(position, positionOffset, positionOffsetPixels);
          
          }
          return;
        } catch (ConcurrentModificationException e) {
          throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
        }

      case 0:
        // Same dispatch rule applies to page selection.
        try {
          List list = (List)obj;
          for (int i = 0, size = list.size(); i < size; i++) {
          
            ((PageChangeListener)list.get(i)).onPageSelected(position);
          
          }
          return;
        } catch (ConcurrentModificationException e) {
          throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
        } 

