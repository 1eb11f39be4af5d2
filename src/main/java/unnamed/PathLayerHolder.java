/*
 * View holder whose item view is the binding's root, with the binding kept for later access.
 */
package unnamed;

public final class PathLayerHolder extends ListViewHolder {
    public final ItemBinding binding;

    public PathLayerHolder(ItemBinding itemBinding) {
        super(itemBinding.root);
        this.binding = itemBinding;
    }
}
