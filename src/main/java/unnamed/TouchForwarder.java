/*
 * Tracks one touch gesture on a view and decides when to hand it to a popup's menu. A down event
 * posts two delayed ForwardingRunnables, and up or cancel removes them. A move that leaves the
 * view's bounds by more than the touch slop cancels them, stops the parent intercepting and asks
 * the subclass's startForwarding. If that succeeds, the view gets a synthetic cancel. The
 * forwarding flag carries the decision from one onTouch call to the next, and detaching from the
 * window resets it.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Hands a touch gesture over to a popup's menu view. When a drag leaves this view's bounds
 * (plus the touch slop) and {@link #startForwarding()} accepts, the rest of the gesture is
 * re-mapped into the menu view's coordinates and delivered to it until the menu no longer
 * handles it, at which point the popup is dismissed.
 */
public abstract class TouchForwarder implements View.OnTouchListener, View.OnAttachStateChangeListener {
   /**
    * Created lazily on the first down event with tag 0 and reused afterwards; posted after
    * tapTimeout.
    */
   public ForwardingRunnable tapRunnable;
   /**
    * Created lazily with tag 1 and posted after longPressTimeout.
    */
   public ForwardingRunnable longPressRunnable;
   /**
    * Set from each onTouch result; while true, events go to the menu view instead of this view's
    * own handling.
    */
   public boolean forwarding;
   /**
    * Pointer id taken from the down event, used to find that pointer in move events and passed to
    * the menu; -1 after detach.
    */
   public int activePointerId;
   /**
    * Reused for both screen-location lookups so forwarding a move allocates no array.
    */
   public final int[] locationBuffer = new int[2];
   public final View view;
   public final float touchSlop;
   public final int tapTimeout;
   public final int longPressTimeout;

   public TouchForwarder(View view) {
      this.view = view;
      view.setLongClickable(true);
      view.addOnAttachStateChangeListener(this);
      this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
      this.tapTimeout = ViewConfiguration.getTapTimeout();
      // Midway between tap and long-press timeouts, with integer division: a long-press timeout of
      // 500 and a tap timeout of 100 give 300.
      this.longPressTimeout = (ViewConfiguration.getLongPressTimeout() + this.tapTimeout) / 2;
   }

   /**
    * The null checks are needed because both runnables exist only after the first down event.
    */
   public final void cancelPendingCallbacks() {
      ForwardingRunnable runnable = this.longPressRunnable;
      if (runnable != null) {
         this.view.removeCallbacks(runnable);
      }

      runnable = this.tapRunnable;
      if (runnable != null) {
         this.view.removeCallbacks(runnable);
      }
   }

   /**
    * Returns true in every case here, which onTouch turns into ending the forwarding; subclasses
    * may override it.
    */
   public boolean dismissPopup() {
      MenuPopup popup = this.getPopup();
      if (popup != null && popup.isShowing()) {
         popup.dismiss();
      }

      return true;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      boolean wasForwarding = this.forwarding;
      boolean consumed;
      if (wasForwarding) {
         label137: {
            MenuPopup popup = getPopup();
            if (popup != null && popup.isShowing()) {
               ChipView menuView = popup.getMenuView();
               if (menuView != null && menuView.isShown()) {
                  // Re-map the event from this view's coordinates into the menu view's
                  MotionEvent forwarded = MotionEvent.obtainNoHistory(event);
                  // Shifting by this view's screen position and then back by the menu's turns
                  // local coordinates into the menu's own.
                  int[] buffer = this.locationBuffer;
                  this.view.getLocationOnScreen(buffer);
                  forwarded.offsetLocation((float)buffer[0], (float)buffer[1]);
                  menuView.getLocationOnScreen(buffer);
                  forwarded.offsetLocation((float)(-buffer[0]), (float)(-buffer[1]));
                  boolean handled = menuView.onForwardedEvent(forwarded, this.activePointerId);
                  // The copy is pooled, so it is recycled once the menu has seen it.
                  forwarded.recycle();
                  int action = event.getActionMasked();
                  // Actions 1 and 3 are up and cancel: forwarding continues only while the menu
                  // accepts events and the gesture has not ended.
                  if (handled && action != 1 && action != 3) {
                     consumed = true;
                     break label137;
                  }
               }
            }

            boolean dismissed;
            // A true result from dismissPopup makes consumed false, which clears forwarding;
            // onTouch still returns true because wasForwarding was set.
            if (dismissPopup()) {
               dismissed = false;
            } else {
               dismissed = true;
            }

            consumed = dismissed;
         }
      } else {
         View view = this.view;
         label133: {
            if (view.isEnabled()) {
               switch (event.getActionMasked()) {
                  // Down event: records the pointer and schedules both runnables, reusing existing
                  // instances.
                  case 0:
                     this.activePointerId = event.getPointerId(0);
                     ForwardingRunnable tapRunnable = this.tapRunnable;
                     if (tapRunnable == null) {
                        tapRunnable = new ForwardingRunnable(this, (byte) 0);
                        this.tapRunnable = tapRunnable;
                     }

                     view.postDelayed(tapRunnable, this.tapTimeout);
                     ForwardingRunnable longPressRunnable = this.longPressRunnable;
                     if (longPressRunnable == null) {
                        longPressRunnable = new ForwardingRunnable(this, (byte) 1);
                        this.longPressRunnable = longPressRunnable;
                     }

                     view.postDelayed(longPressRunnable, this.longPressTimeout);
                     break;
                  // Up or cancel ends the gesture before either delay fires.
                  case 1:
                  case 3:
                     this.cancelPendingCallbacks();
                     break;
                  case 2:
                     // A negative index means the tracked pointer is not in this event, so the
                     // move is ignored.
                     int pointerIndex = event.findPointerIndex(this.activePointerId);
                     if (pointerIndex >= 0) {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        float slop = this.touchSlop;
                        // Bounds are in local coordinates, widened by the slop: with width 100 and
                        // slop 8, x from -8 up to but not including 108 stays inside.
                        if (!(x >= -slop && y >= -slop && x < (float)(view.getRight() - view.getLeft()) + slop && y < (float)(view.getBottom() - view.getTop()) + slop)) {
                           this.cancelPendingCallbacks();
                           // Keeps ancestors from taking the rest of the gesture once it has left
                           // the view.
                           view.getParent().requestDisallowInterceptTouchEvent(true);
                           if (this.startForwarding()) {
                              consumed = true;
                              break label133;
                           }
                        }
                     }
               }
            }

            consumed = false;
         }

         if (consumed) {
            // Cancel the view's own handling of the gesture now that it is forwarded
            long now = SystemClock.uptimeMillis();
            // Action 3 is cancel, so the view drops any press or click state from the gesture it
            // no longer owns.
            MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
            view.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
         }
      }

      this.forwarding = consumed;
      // The event that ends forwarding is still reported as consumed.
      return consumed || wasForwarding;
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      // Clears the gesture state so a view attached again starts idle.
      this.forwarding = false;
      this.activePointerId = -1;
      ForwardingRunnable runnable = this.tapRunnable;
      if (runnable != null) {
         this.view.removeCallbacks(runnable);
      }
   }

   /**
    * May return null; every caller checks for that and for a popup that is not showing.
    */
   public abstract MenuPopup getPopup();

   /**
    * Called once a drag leaves the bounds; returning true starts forwarding.
    */
   public abstract boolean startForwarding();
}
