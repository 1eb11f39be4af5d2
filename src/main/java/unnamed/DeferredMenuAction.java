/*
 * When run, dismisses an optional popup first, then asks the menu to perform the item's action
 * with flag 4, but only if the item is enabled and has a submenu.
 */
package unnamed;

public final class DeferredMenuAction implements Runnable {
    public final ActivityHolder2 owner;
    public final SessionBinding popup;
    public final MenuItemImpl item;
    public final MenuBuilder presenter;

    public DeferredMenuAction(ActivityHolder2 activity, SessionBinding popup, MenuItemImpl item, MenuBuilder presenter) {
        this.owner = activity;
        this.popup = popup;
        this.item = item;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        ActivityHolder2 activity = this.owner;

        MenuHost menuHost = (MenuHost) activity.activity;
        SessionBinding infoBanner = this.popup;
        if (infoBanner != null) {
            // MenuHost.dismissing is true only for the duration of dismiss(false), so code reached
            // from that call sees it set and code after it sees it cleared.
            menuHost.dismissing = true;
            infoBanner.profile.dismiss(false);
            menuHost.dismissing = false;
        }
        MenuItemImpl menuItem = this.item;
        if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
            this.presenter.performItemAction(menuItem, null, 4);
        }
    }
}
