package unnamed;

public final class ConfigHolder extends ConfigBase {
    public final RowViews config;

    public ConfigHolder(RowViews rowViews) {
        // rowViews must be non-null; its root becomes the base view.
        super(rowViews.root);
        this.config = rowViews;
    }
}
