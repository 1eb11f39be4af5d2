/*
 * Animates the hero view's value between two fixed ends: on each frame it maps the animator's
 * value onto that range, writes the result to the view and invalidates it so it redraws.
 */
package unnamed;

import android.animation.ValueAnimator;

import net.obvolia.anydisplay.ConnectFeatureHeroView;

public final class HeroAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ConnectFeatureHeroView heroView;
    public final float startValue;
    public final float endValue;

    public HeroAlphaUpdateListener(ConnectFeatureHeroView connectFeatureHeroView, float f9, float f10) {
        this.heroView = connectFeatureHeroView;
        this.startValue = f9;
        this.endValue = f10;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int initialValue = ConnectFeatureHeroView.INITIAL_VALUE;
        float f9 = this.endValue;
        float start = this.startValue;
        Object animatedValue = valueAnimator.getAnimatedValue();
        // Linear interpolation; e.g. start 0.2, end 1.0 and animated value 0.5 give 0.6. The
        // animator must produce Float values, or the cast throws.
        float fFloatValue = (((Float) animatedValue).floatValue() * (f9 - start)) + start;

        this.heroView.value = fFloatValue;
        
        this.heroView.invalidate();
    }
}
