package unnamed;

/**
 * One tab of the connect screen: its mode, accent colour, icon, title, subtitle, description and
 * the id of its bottom navigation item. A subtitleRes of 0 means the tab has no subtitle.
 */
public final class MenuEntry {
    public final ConnectMode mode;
    public final int accentColor;
    public final int iconRes;
    public final int titleRes;
    public final int subtitleRes;
    public final int descriptionRes;
    public final int navItemId;

    public MenuEntry(ConnectMode mode, int accentColor, int iconRes, int titleRes, int subtitleRes, int descriptionRes, int navItemId) {
        this.mode = mode;
        this.accentColor = accentColor;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.descriptionRes = descriptionRes;
        this.navItemId = navItemId;
    }
}
