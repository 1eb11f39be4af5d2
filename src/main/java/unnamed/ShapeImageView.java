/*
 * ImageView that forwards its animation start and end callbacks to an optional listener. It
 * recolours its background only when that background is a ShapeDrawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class ShapeImageView extends ImageView
{
    /**
     * When null, the animation callbacks only run the ImageView defaults.
     */
    public Animation.AnimationListener animationListener;
    public int backgroundColor;

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
        final Animation.AnimationListener animationListener = this.animationListener;
        if (animationListener != null) {
            animationListener.onAnimationEnd(this.getAnimation());
        }
    }

    @Override
    public final void onAnimationStart() {
        super.onAnimationStart();
        final Animation.AnimationListener animationListener = this.animationListener;
        if (animationListener != null) {
            animationListener.onAnimationStart(this.getAnimation());
        }
    }

    @Override
    public final void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
    }

    @Override
    public final void setBackgroundColor(final int backgroundColor) {
        // Any other background makes this call do nothing at all: super is not called and
        // backgroundColor keeps its old value.
        if (this.getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable)this.getBackground()).getPaint().setColor(backgroundColor);
            // Recorded only after the paint has actually been recoloured.
            this.backgroundColor = backgroundColor;
        }
    }

    public ShapeImageView(final Context context) {
        super(context);
    }
}
