/*
 * Chooses the animation backend once, by API level: API 30 and newer wrap an animation from
 * Interpolators.createAnimation, and older levels use AnimatorImplBase with the same three
 * arguments.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;

public final class AnimatorCompat {
    public AnimatorImpl impl;

    public AnimatorCompat(int durationMillis, Interpolator interpolator, long duration) {
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new AnimatorImplApi30(Interpolators.createAnimation(durationMillis, interpolator, duration));
        } else {
            this.impl = new AnimatorImplBase(durationMillis, interpolator, duration);
        }
    }
}
