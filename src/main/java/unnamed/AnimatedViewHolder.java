/*
 * Wraps an item binding as a ViewSnapshot built on its root FrameLayout, with a replaceable
 * animator slot.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.widget.FrameLayout;

public final class AnimatedViewHolder extends ViewSnapshot {
    public final FrameItemBinding holder;
    public ObjectAnimator animator;

    public AnimatedViewHolder(FrameItemBinding holder) {
        super((FrameLayout) holder.root);
        this.holder = holder;
    }
}
