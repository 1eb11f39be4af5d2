package unnamed;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import net.obvolia.anydisplay.OnboardingActivity;

/**
 * Kind 0 forwards every event to a list of listeners, created with capacity 3. Kind 1 only reacts
 * to page selection, by refreshing the onboarding page.
 */
public final class CallbackDispatcher2 extends PageChangeListener {
  public final byte kind;
  public final Object callbacks;
  
  public CallbackDispatcher2() {
    this.kind = 0;
    this.callbacks = new ArrayList(3);
  }
  
  public CallbackDispatcher2(OnboardingActivity parent) {
    this.kind = 1;
    this.callbacks = parent;
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
    switch (this.kind) {
      case 1:
        return;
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
    }
    
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    switch (this.kind) {
      case 1:
        return;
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
    }
    
  }
  
  @Override
  public final void onPageSelected(int position) {
    byte b = this.kind;
    Object obj = this.callbacks;
    switch (b) {
      case 1:
        OnboardingActivity onboardingActivity = (OnboardingActivity)obj;
        onboardingActivity.updatePage();
        return;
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
    } 
  }
}
