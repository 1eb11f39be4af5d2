/*
 * Handles clicks on a toolbar by sending a fixed MenuItem2, built once from the toolbar's context
 * and title, to the host's window callback. The forward happens only when a callback is set and
 * the host reports its menu as prepared.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

public final class ToolbarMenuClickListener implements View.OnClickListener {

    public final ToolbarDecor host;

    public final MenuItem2 menuItem;

    public ToolbarMenuClickListener(ToolbarDecor toolbarDecor) {
        this.host = toolbarDecor;
        Context context = toolbarDecor.toolbar.getContext();
        CharSequence title = toolbarDecor.title;
        // The item is built once here, so a later change to toolbarDecor.title does not reach it.
        MenuItem2 menuItem2 = new MenuItem2();
        menuItem2.flags = 4096;
        menuItem2.modifiers = 4096;
        menuItem2.icon = null;
        menuItem2.iconTintList = null;
        menuItem2.hasIconTint = false;
        menuItem2.hasIconTintMode = false;
        menuItem2.iconAlpha = 16;
        menuItem2.context = context;
        menuItem2.title = title;
        this.menuItem = menuItem2;
    }

    @Override
    public final void onClick(View view) {
        ToolbarDecor toolbarDecor = this.host;
        Window.Callback callback = toolbarDecor.windowCallback;
        // Clicks before the menu is prepared, or with no window callback, are dropped.
        if (callback != null && toolbarDecor.menuPrepared) {
            callback.onMenuItemSelected(
                    0,
                    menuItem
            );
        }
    }
}
