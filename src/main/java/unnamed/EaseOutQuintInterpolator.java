/*
 * Shapes animation progress so motion starts fast and settles gently toward the end; any easing
 * byte gives the same curve.
 */
package unnamed;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out curve: 1 + (t - 1)^5.
 */
public final class EaseOutQuintInterpolator implements Interpolator {
    public final byte easingType;

    public EaseOutQuintInterpolator(byte e) {
        this.easingType = e;
    }

    @Override
    public float getInterpolation(float t) {
        switch (easingType) {
            default: {
                // Shifting t by one gives, for t = 0.5, 1 - 0.5^5 = 0.96875.
                t -= 1.0F;
                return t * t * t * t * t + 1.0F;
            }
        }
    }
}
