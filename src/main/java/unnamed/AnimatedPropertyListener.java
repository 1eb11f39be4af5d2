/*
 * Applies each animation frame's float value to one of three kinds of target, chosen by the kind
 * byte given at construction. Kind 0 forwards the value to a bottom sheet's slide listener, kind 1
 * turns it into an alpha for a control panel's text, and any other kind scales a text view.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class AnimatedPropertyListener
implements ValueAnimator.AnimatorUpdateListener {
    public final byte kind;
    public final Object target;

    public AnimatedPropertyListener(Object object2, byte by) {
        this.kind = by;
        this.target = object2;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            default: {
                float f = ((Float)valueAnimator.getAnimatedValue()).floatValue();
                TextView textView = (TextView)this.target;
                textView.setScaleX(f);
                textView.setScaleY(f);
                return;
            }
            case 1: {
                // The fraction is scaled to the 0 to 255 alpha range and truncated, so 0.5 gives
                // 127, not 128.
                int n = (int)(((Float)valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
                ControlPanel controlPanel = (ControlPanel)this.target;
                controlPanel.title.setAlpha(n);
                controlPanel.subtitle.setAlpha(n);
                controlPanel.container.invalidate();
                return;
            }
            // Kind 0 has no body, so it leaves the switch and reaches the slide-forwarding code
            // below.
            case 0: 
        }
        float f = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        SheetSlideListener sheetSlideListener = ((BottomSheetBehavior)this.target).i;
        // The behavior may hold no listener, in which case the frame is dropped.
        if (sheetSlideListener != null) {
            sheetSlideListener.onSlide(f);
        }
    }
}
