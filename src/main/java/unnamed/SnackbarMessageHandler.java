/*
 * Handles show and hide messages for a transient bottom bar passed in message.obj. what 0 attaches
 * and shows it, what 1 hides it and hands arg1 to the animation listener, and any other code
 * returns false, so the Handler treats it as unhandled. Showing installs a bottom-anchored
 * behavior only when the bar has no parent yet. It then shows the bar at once or records a pending
 * show. Hiding is immediate when the bar is not visible or spoken feedback is on; otherwise it
 * fades or slides.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar$Behavior;

import java.util.List;
import java.util.WeakHashMap;

public final class SnackbarMessageHandler implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message message) {
        int i = message.what;
        if (i != 0) {
            if (i != 1) {
                return false;
            }
            final BottomSheetView bottomSheetView = (BottomSheetView) message.obj;
            final int i2 = message.arg1;
            SnackbarLayout snackbarLayout = bottomSheetView.view;
            AccessibilityManager accessibilityManager = bottomSheetView.accessibilityManager;
            if (accessibilityManager != null) {
                // Feedback type 1 is spoken feedback. A null list, or any enabled service of that
                // type, skips the animation.
                List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(1);
                if (enabledAccessibilityServiceList == null || !enabledAccessibilityServiceList.isEmpty()) {
                    bottomSheetView.onViewHidden();
                    return true;
                }
            }
            // 0 is View.VISIBLE, so a bar that is invisible or gone is hidden without animation.
            if (snackbarLayout.getVisibility() != 0) {
                bottomSheetView.onViewHidden();
                return true;
            }
            // Animation mode 1 runs a value from 1 to 0 over fadeDuration; every other mode
            // slides.
            if (snackbarLayout.getAnimationMode() == 1) {
                ValueAnimator ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f);
                ofFloat.setInterpolator(bottomSheetView.fadeInterpolator);
                ofFloat.addUpdateListener(new ViewAnimationUpdater(bottomSheetView, (byte) 0));
                ofFloat.setDuration(bottomSheetView.fadeDuration);
                ofFloat.addListener(new BarAnimatorListener(bottomSheetView, i2, (byte) 0));
                ofFloat.start();
                return true;
            }
            ValueAnimator valueAnimator = new ValueAnimator();
            // The slide distance is the bar's height plus its bottom margin, when it has margin
            // params. For example, height 48 with bottom margin 16 animates values from 0 to 64.
            int height = bottomSheetView.view.getHeight();
            ViewGroup.LayoutParams layoutParams = bottomSheetView.view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                height += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
            }
            valueAnimator.setIntValues(0, height);
            valueAnimator.setInterpolator(bottomSheetView.slideInterpolator);
            valueAnimator.setDuration(bottomSheetView.slideDuration);
            valueAnimator.addListener(new BarAnimatorListener(bottomSheetView, i2, (byte) 2));
            valueAnimator.addUpdateListener(new ViewAnimationUpdater(bottomSheetView, (byte) 3));
            valueAnimator.start();
            return true;
        }
        final BottomSheetView bottomSheetView2 = (BottomSheetView) message.obj;
        SnackbarLayout snackbarLayout2 = bottomSheetView2.view;
        // Only a bar without a parent gets the behavior and is added; a bar that already has a
        // parent goes straight to the layout check.
        if (snackbarLayout2.getParent() == null) {
            ViewGroup.LayoutParams layoutParams2 = snackbarLayout2.getLayoutParams();
            if (layoutParams2 instanceof CoordinatorParams) {
                CoordinatorParams coordinatorParams = (CoordinatorParams) layoutParams2;
                // The new behavior shares the bar's managerCallback and reports through a
                // BehaviorListener. Any different existing behavior is detached before it is
                // replaced.
                BaseTransientBottomBar$Behavior baseTransientBottomBar$Behavior = new BaseTransientBottomBar$Behavior();
                baseTransientBottomBar$Behavior.i.getClass();
                baseTransientBottomBar$Behavior.i.managerCallback = bottomSheetView2.managerCallback;
                baseTransientBottomBar$Behavior.b = new BehaviorListener(bottomSheetView2);
                CoordinatorBehavior coordinatorBehavior = coordinatorParams.behavior;
                if (coordinatorBehavior != baseTransientBottomBar$Behavior) {
                    if (coordinatorBehavior != null) {
                        coordinatorBehavior.onDetachedFromLayoutParams();
                    }
                    coordinatorParams.behavior = baseTransientBottomBar$Behavior;
                    coordinatorParams.behaviorSet = true;
                }
                // 80 is Gravity.BOTTOM, which anchors the bar to the bottom of its coordinator.
                coordinatorParams.gravity = 80;
            }
            ViewGroup viewGroup = bottomSheetView2.targetParent;
            // addingToParent is true only for the duration of addView, so code run during the
            // attach can tell this add apart from others.
            snackbarLayout2.addingToParent = true;
            viewGroup.addView(snackbarLayout2);
            snackbarLayout2.addingToParent = false;
            bottomSheetView2.onAddedToParent();
            // 4 is View.INVISIBLE, so the bar is attached but not shown until showView runs.
            snackbarLayout2.setVisibility(4);
        }
        WeakHashMap weakHashMap = ViewCompat2.viewMap;
        // If the bar is not laid out yet, pendingShow is recorded instead of showing it now.
        if (snackbarLayout2.isLaidOut()) {
            bottomSheetView2.showView();
            return true;
        }
        bottomSheetView2.pendingShow = true;
        return true;
    }
}
