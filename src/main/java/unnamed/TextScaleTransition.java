/*
 * Transition that animates a TextView's horizontal scale: both capture methods record scaleX under
 * android:textscale:scale, and createAnimator animates between the two recorded values.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public final class TextScaleTransition extends BaseTransition {
    @Override
    public final void captureStartValues(qq0 transitionValues) {
        if (!(transitionValues.b instanceof TextView)) {
            return;
        }
        transitionValues.a.put("android:textscale:scale", Float.valueOf(((TextView) transitionValues.b).getScaleX()));
    }

    @Override
    public final void captureEndValues(qq0 transitionValues) {
        if (!(transitionValues.b instanceof TextView)) {
            return;
        }
        transitionValues.a.put("android:textscale:scale", Float.valueOf(((TextView) transitionValues.b).getScaleX()));
    }

    @Override
    public final Animator createAnimator(ViewGroup viewGroup, qq0 transitionValues, qq0 transitionValues2) {
        // Both snapshots must exist and hold TextViews; otherwise no animator is created.
        if (transitionValues != null && transitionValues2 != null && (transitionValues.b instanceof TextView) && (transitionValues2.b instanceof TextView)) {
            TextView textView = (TextView) transitionValues2.b;
            HashMap map = transitionValues.a;
            HashMap map2 = transitionValues2.a;
            float endScale = 1.0f;
            // A missing recorded value counts as 1.0, so an end scale of 0.8 with no start value
            // animates from 1.0 to 0.8.
            float startScale = map.get("android:textscale:scale") != null ? ((Float) map.get("android:textscale:scale")).floatValue() : 1.0f;
            if (map2.get("android:textscale:scale") != null) {
                endScale = ((Float) map2.get("android:textscale:scale")).floatValue();
            }
            // Equal scales, such as 1.0 to 1.0, return null and nothing animates; otherwise the
            // update listener with code 2 is attached for the end TextView.
            if (startScale != endScale) {
                ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
                animator.addUpdateListener(new AnimatedPropertyListener(textView, (byte) 2));
                return animator;
            }
        }
        return null;
    }
}
