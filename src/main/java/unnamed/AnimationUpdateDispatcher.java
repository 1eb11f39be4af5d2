/*
 * Copies an animator's current value into one of four kinds of target, chosen by the kind byte: a
 * ring view's value, a hero view's fraction, a slide target's alpha and progress, or a redraw of a
 * hosted child's parent. Each branch casts target to the type it expects, so a kind paired with
 * the wrong target throws ClassCastException on the first frame.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import net.obvolia.anydisplay.ConnectFeatureHeroView;

public final class AnimationUpdateDispatcher
implements ValueAnimator.AnimatorUpdateListener {
    public final byte kind;
    public final Object target;

    /**
     * The view argument is not stored; kind 3 has no case of its own and so runs the default
     * branch.
     */
    public AnimationUpdateDispatcher(SystemBarsCallback systemBarsCallback, View view) {
        this.kind = 3;
        this.target = systemBarsCallback;
    }

    public AnimationUpdateDispatcher(Object object2, byte by) {
        this.kind = by;
        this.target = object2;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0: {
                RingView ringView = (RingView)this.target;
                Object v = valueAnimator.getAnimatedValue();
                ringView.value = (Float)v;
                ringView.invalidate();
                return;
            }
            case 1: {
                ConnectFeatureHeroView connectFeatureHeroView = (ConnectFeatureHeroView)this.target;
                int n = ConnectFeatureHeroView.initMarker;
                Object v = valueAnimator.getAnimatedValue();
                connectFeatureHeroView.fraction = ((Float)v).floatValue();
                // Once the fraction reaches 1, the hero view's pending animator reference is
                // cleared.
                if (connectFeatureHeroView.fraction >= 1.0f) {
                    connectFeatureHeroView.pendingAnimator = null;
                }
                connectFeatureHeroView.invalidate();
                return;
            }
            case 2: {
                SlideAnimationTarget slideAnimationTarget = (SlideAnimationTarget)this.target;
                float f = ((Float)valueAnimator.getAnimatedValue()).floatValue();
                // The same fraction drives both fields: 0.4 gives alpha 102, since 255 × 0.4 is
                // truncated, and progress 0.4.
                slideAnimationTarget.view.setAlpha((int)(255.0f * f));
                slideAnimationTarget.progress = f;
                return;
            }
            default: {
                // Redraw the parent of the hosted child view.
                ((View)((ViewHost)((SystemBarsCallback)this.target).host).child.getParent()).invalidate();
                return;
            }
        }
    }
}
