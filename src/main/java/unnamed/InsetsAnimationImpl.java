/*
 * Adapts a platform WindowInsetsAnimation to InsetsAnimationCompat, with duration and type mask
 * read straight from it.
 */
package unnamed;

import android.view.WindowInsetsAnimation;

public final class InsetsAnimationImpl extends InsetsAnimationCompat {
    public final WindowInsetsAnimation animation;

    public InsetsAnimationImpl(WindowInsetsAnimation animation) {
        super(0, null, 0L);
        this.animation = animation;
    }

    @Override
    public long getDurationMillis() {
        return this.animation.getDurationMillis();
    }

    @Override
    public float getFraction() {
        // Returns the interpolated fraction, while setFraction writes the raw one.
        return this.animation.getInterpolatedFraction();
    }

    @Override
    public int getTypeMask() {
        return this.animation.getTypeMask();
    }

    @Override
    public void setFraction(float fraction) {
        this.animation.setFraction(fraction);
    }
}
