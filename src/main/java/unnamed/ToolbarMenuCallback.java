/*
 * Toolbar menu callbacks that never consume an item selection. On a menu mode change they check
 * the toolbar's registered providers, unless the overflow menu is showing.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ToolbarMenuCallback implements MenuPresenterCallback, MenuCallback {
    public final Toolbar toolbar;

    public ToolbarMenuCallback(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        // Returning false leaves the selected item unhandled here.
        return false;
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        OverflowPresenter presenter = this.toolbar.a.t;
        // While the overflow menu is showing, the mode change is ignored.
        if (presenter != null && presenter.isOverflowShowing()) {
            return;
        }
        // The cast assumes toolbar.G.b holds a CopyOnWriteArrayList. Its iterator walks a
        // snapshot, so concurrent registration does not disturb the check.
        Iterator it = ((CopyOnWriteArrayList) this.toolbar.G.b).iterator();
        // Fails if any menu provider is registered.
        if (it.hasNext()) {
            throw ConstraintTypes.nextError(it);
        }
    }
}
