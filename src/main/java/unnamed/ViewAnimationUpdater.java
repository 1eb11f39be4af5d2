/*
 * Applies each animation frame to a bottom sheet's content view, with the variant byte choosing
 * the property. Variant 0 sets alpha, variant 1 sets both scales to the same value, and 2 or any
 * other value sets vertical translation. The animator's value must be a Float for variants 0 and 1
 * and an Integer for the rest, or the casts fail.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final byte variant;
    public final BottomSheetView target;

    /**
     * Always builds variant 2, the translation case, whatever the int argument.
     */
    public ViewAnimationUpdater(BottomSheetView bottomSheetView, int unused) {
        this.variant = 2;
        this.target = bottomSheetView;
    }

    public ViewAnimationUpdater(BottomSheetView bottomSheetView, byte variant) {
        this.variant = variant;
        this.target = bottomSheetView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.variant) {
            case 0:
                this.target.contentView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 1:
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                View view = this.target.contentView;
                view.setScaleX(floatValue);
                view.setScaleY(floatValue);
                return;
            case 2:
                this.target.contentView.setTranslationY(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
            default:
                this.target.contentView.setTranslationY(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
        }
    }
}
