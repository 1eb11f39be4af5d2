package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** List row holder of the connect screen's device lists. */
public final class ConfigHolder extends RecyclerView.ViewHolder {
    public final RowViews config;

    public ConfigHolder(RowViews rowViews) {
        // rowViews must be non-null; its root becomes the base view.
        super(rowViews.root);
        this.config = rowViews;
    }
}
