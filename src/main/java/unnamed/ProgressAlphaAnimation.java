package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Animates an alpha value on the SwipeRefreshLayout from a start value to an end value.
public final class ProgressAlphaAnimation extends Animation {
    public final SwipeRefreshLayout layout;
    public final int startAlpha;
    public final short endAlpha;

    public ProgressAlphaAnimation(SwipeRefreshLayout swipeRefreshLayout, int startAlpha, int endAlpha) {
        this.layout = swipeRefreshLayout;
        this.startAlpha = startAlpha;
        this.endAlpha = (short) endAlpha;
    }

    @Override // Animation
    public final void applyTransformation(float f, Transformation transformation) {
        this.layout.z.setAlpha((int) (this.startAlpha + ((this.endAlpha - this.startAlpha) * f)));
    }
}
