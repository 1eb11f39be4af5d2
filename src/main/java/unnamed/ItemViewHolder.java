/*
 * RecyclerView holder that keeps the row's view bindings and gives their root view to the
 * superclass as the item view.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final RowViews source;

    public ItemViewHolder(RowViews itemBinding) {
        super(itemBinding.root);
        this.source = itemBinding;
    }
}
