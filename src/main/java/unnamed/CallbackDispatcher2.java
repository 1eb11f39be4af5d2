package unnamed;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import androidx.viewpager2.widget.ViewPager2;

import net.obvolia.anydisplay.OnboardingActivity;

/**
 * Kind 0 forwards every event to a list of listeners, created with capacity 3. Kind 1 only reacts
 * to page selection, by refreshing the onboarding page.
 * Kind 0 is ViewPager2's own CompositeOnPageChangeCallback: in CallbackDispatcher2.lib.java, kept
 * out of the build.
 */
public final class CallbackDispatcher2 extends ViewPager2.OnPageChangeCallback {
  public final byte kind;
  public final Object callbacks;
  
  public CallbackDispatcher2(OnboardingActivity parent) {
    this.kind = 1;
    this.callbacks = parent;
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
    switch (this.kind) {
      case 1:
        return;
    }
    
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    switch (this.kind) {
      case 1:
        return;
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
    } 
  }
}
