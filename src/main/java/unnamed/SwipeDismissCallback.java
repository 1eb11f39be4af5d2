/*
 * Drag callback for a SwipeDismissBehavior. It captures one pointer at a time, records the view's
 * starting left edge, limits horizontal movement, fades the view as it moves away, and on release
 * settles it off to one side or back to the start. originalLeft, recorded at capture, is the
 * reference for clamping, fading and the release decision. An activePointerId of -1 means no
 * pointer is held. Drag state changes pause or resume the listener of the behavior listener's
 * owner through FileUtils.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDismissCallback extends ResultUtils {
    public int activePointerId;
    public final SwipeDismissBehavior behavior;
    public int originalLeft;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        super(0);
        this.behavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public final void onViewCaptured(View view, int activePointerId) {
        this.activePointerId = activePointerId;
        this.originalLeft = view.getLeft();
        // behavior.d is true only while the parent is asked to stop intercepting touches, and is
        // reset right after.
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior behavior = this.behavior;
            behavior.d = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.d = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        BehaviorListener behaviorListener = this.behavior.b;
        if (behaviorListener != null) {
            Listener listener = behaviorListener.owner.listener;
            // State 0 resumes the listener, states 1 and 2 pause it, and other states do nothing.
            // Without a behavior listener, nothing happens at all.
            if (state != 0) {
                if (state == 1 || state == 2) {
                    FileUtils.getInstance().pauseListener(listener);
                    return;
                }
                return;
            }
            FileUtils.getInstance().resumeListener(listener);
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        float width = view.getWidth();
        SwipeDismissBehavior behavior = this.behavior;
        float startAlphaSwipeDistance = width * behavior.f;
        float endAlphaSwipeDistance = view.getWidth() * behavior.g;
        float distance = Math.abs(left - this.originalLeft);
        // Alpha is 1 up to the start distance and 0 past the end distance, and changes linearly in
        // between. For example, width 200 with fractions 0.1 and 0.6 gives bounds 20 and 120, so a
        // 70 px drag gives alpha 0.5.
        if (distance <= startAlphaSwipeDistance) {
            view.setAlpha(1.0f);
        } else if (distance >= endAlphaSwipeDistance) {
            view.setAlpha(0.0f);
        } else {
            float fraction = (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - fraction), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        int finalX;
        boolean dismiss;
        this.activePointerId = -1;
        int viewWidth = view.getWidth();
        // A fling is decided by behavior.e. Value 2 dismisses on any nonzero velocity. Value 0
        // needs rightward velocity in LTR and leftward velocity in RTL. Value 1 needs the reverse.
        // Any other value keeps the view.
        if (xVelocity != 0.0f) {
            WeakHashMap weakHashMap = ViewCompat2.viewMap;
            boolean isRtl = view.getLayoutDirection() == 1;
            SwipeDismissBehavior behavior = this.behavior;
            byte direction = behavior.e;
            if (direction == 2) {
                dismiss = true;
            } else if (direction == 0) {
                dismiss = isRtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (direction == 1) {
                dismiss = isRtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                dismiss = false;
            }
        } else {
            // Without velocity, the drag must reach half the width. With width 300 the threshold
            // is 150, so an offset of -160 dismisses and -140 snaps back.
            int offset = view.getLeft() - this.originalLeft;
            int threshold = Math.round(view.getWidth() * 0.5f);
            dismiss = Math.abs(offset) >= threshold;
        }
        if (dismiss) {
            // A dismissed view moves one full width to the left when flung left or already left of
            // the start, and to the right otherwise.
            finalX = xVelocity < 0.0f || view.getLeft() < this.originalLeft
                    ? this.originalLeft - viewWidth
                    : this.originalLeft + viewWidth;
        } else {
            finalX = this.originalLeft;
        }
        SwipeDismissBehavior behavior = this.behavior;
        // If behavior.a.o accepts the target, a SwipeSettleRunnable is posted for the next
        // animation frame. Otherwise a dismiss is reported at once through onDismiss.
        if (behavior.a.o(finalX, view.getTop())) {
            SwipeSettleRunnable settle = new SwipeSettleRunnable(behavior, view, dismiss);
            WeakHashMap weakHashMap = ViewCompat2.viewMap;
            view.postOnAnimation(settle);
        } else if (dismiss) {
            BehaviorListener behaviorListener = behavior.b;
            if (behaviorListener != null) {
                behaviorListener.onDismiss(view);
            }
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int i = this.activePointerId;
        // Capture is refused while another pointer is held, and also whenever behavior.v rejects
        // the view.
        return (i == -1 || i == pointerId) && this.behavior.v(view);
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        WeakHashMap weakHashMap = ViewCompat2.viewMap;
        boolean isRtl = view.getLayoutDirection() == 1;
        byte direction = this.behavior.e;
        int minLeft;
        int maxLeft;
        // For e values 0 and 1, the allowed range is one width on a single side of the start,
        // mirrored in RTL. For other values it spans a width on both sides. With start 0 and width
        // 100, e 0 in LTR allows 0 to 100.
        if (direction == 0) {
            if (isRtl) {
                minLeft = this.originalLeft - view.getWidth();
                maxLeft = this.originalLeft;
            } else {
                minLeft = this.originalLeft;
                maxLeft = view.getWidth() + minLeft;
            }
        } else if (direction == 1) {
            if (isRtl) {
                minLeft = this.originalLeft;
                maxLeft = view.getWidth() + minLeft;
            } else {
                minLeft = this.originalLeft - view.getWidth();
                maxLeft = this.originalLeft;
            }
        } else {
            minLeft = this.originalLeft - view.getWidth();
            maxLeft = this.originalLeft + view.getWidth();
        }
        return Math.min(Math.max(minLeft, left), maxLeft);
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }
}
