package unnamed;

import android.animation.ObjectAnimator;
import android.widget.FrameLayout;

public final class DeckViewHolder extends ConfigBase {
    public final DeckViewBindings holder;
    public ObjectAnimator animator;

    public DeckViewHolder(DeckViewBindings holder) {
        // A root of any other type throws ClassCastException.
        super((FrameLayout) holder.root);
        this.holder = holder;
    }
}
