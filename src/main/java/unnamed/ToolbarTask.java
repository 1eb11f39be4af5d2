/*
 * Runs one of two toolbar actions chosen by the byte id: 0 collapses the expanded action view if
 * there is one, and any other id calls m().
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
    public final byte $id;
    public final Toolbar toolbar;

    public ToolbarTask(Toolbar toolbar, byte b) {
        this.$id = b;
        this.toolbar = toolbar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.$id;
        Toolbar toolbar = this.toolbar;
        switch (b) {
            case 0:
                ToolbarMenuState toolbarMenuState = toolbar.L;
                // Nothing happens when L is null or holds no expanded item.
                MenuItemImpl menuItemImpl = toolbarMenuState == null ? null : toolbarMenuState.expandedItem;
                if (menuItemImpl != null) {
                    menuItemImpl.collapseActionView();
                }
                break;
            default:
                toolbar.m();
                break;
        }
    }
}
