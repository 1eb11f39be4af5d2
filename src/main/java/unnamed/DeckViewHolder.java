/*
 * A RecyclerView holder built from view bindings whose root must be a FrameLayout. The constructor
 * casts that root, so any other root type throws ClassCastException.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class DeckViewHolder extends RecyclerView.ViewHolder {
    public final DeckViewBindings bindings;
    /**
     * Mutable slot for an animator attached to this row; nothing in this class starts, stops or
     * clears it.
     */
    public ObjectAnimator repeatAnimator;

    public DeckViewHolder(DeckViewBindings bindings) {
        super((FrameLayout) bindings.root);
        this.bindings = bindings;
    }
}
