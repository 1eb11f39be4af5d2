/*
 * Animation listener for a SwipeRefreshLayout in which eventType chooses what happens when an
 * animation ends; start and repeat do nothing. With type 0, a layout that is refreshing gets its
 * spinner shown and started, and the connect activity is asked to refresh if the layout should
 * notify; a layout that is not refreshing is reset. Any other type starts a 150 ms scale-down of
 * the circle view.
 */
package unnamed;

import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.obvolia.anydisplay.ConnectActivity;

public final class SwipeAnimationListener implements Animation.AnimationListener {
    public final byte eventType;
    public final SwipeRefreshLayout refreshLayout;

    public SwipeAnimationListener(SwipeRefreshLayout srl, byte b){
        this.eventType = b;
        this.refreshLayout = srl;
    }

    @Override public final void onAnimationStart(Animation animation) {
        byte b = this.eventType;
    }

    @Override public final void onAnimationEnd(Animation animation) {
        byte b = this.eventType;
        SwipeRefreshLayout srl = this.refreshLayout;
        switch (b) {
            case 0:
                // Refresh animation done: start the spinner, or reset when no longer refreshing.
                if (srl.mRefreshing) {
                    // 255 makes the progress drawable fully opaque before it starts spinning.
                    srl.mProgress.setAlpha(255);
                    srl.mProgress.start();
                    if (srl.mNotify) {
                        CallbackListener listener = srl.mListener;
                        if (listener != null) {
                            // Let the activity handle the requested refresh
                            ConnectActivity mainActivity = ((AuthResultHandler) listener).activity;
                            boolean requested = ConnectActivity.permissionRequested;
                            mainActivity.refresh(true);
                        }
                    }
                    // Records where the circle now sits, so later offset changes are measured from
                    // this top.
                    srl.mCurrentTargetOffsetTop = srl.mCircleView.getTop();
                } else {
                    srl.reset();
                }
                return;
            default:
                // Scale the circle down.
                srl.mScaleDownAnimation = new ProgressAnimation(refreshLayout, (byte) 1);

                // The new scale-down animation replaces any earlier one stored on the layout, and
                // the circle's own listener and running animation are cleared before it starts.
                srl.mScaleDownAnimation.setDuration(150L);
                ShapeImageView shapeImageView = srl.mCircleView;
                shapeImageView.animationListener = null;
                shapeImageView.clearAnimation();

                srl.mCircleView.startAnimation(srl.mScaleDownAnimation);
                return;
        }


    }

    @Override public final void onAnimationRepeat(Animation animation) {
        byte b = this.eventType;
    }
}
