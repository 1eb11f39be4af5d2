/*
 * A RecyclerView view holder that keeps a RowViews and uses its root as the item view.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class WrapperAdapter extends RecyclerView.ViewHolder {
    public final RowViews source;

    public WrapperAdapter(RowViews source) {
        super(source.root);
        this.source = source;
    }
}
