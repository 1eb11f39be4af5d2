/*
 * Lets a Toolbar show one menu item's action view in expanded form. expandItemView adds the item's
 * action view to the toolbar and records the item in expandedItem. It also moves every other
 * child, except the one in a and views of type 2, into the toolbar's E list. collapseItemView
 * removes the action view and the view in h, adds the saved children back and clears that record.
 * initForMenu and updateMenuView collapse the expanded item when its menu is replaced or no longer
 * contains it. Nothing is kept across saved instance state.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarExpandPresenter implements MenuPresenter {
    public final Toolbar toolbar;
    public MenuItemImpl expandedItem;
    public MenuBuilder menu;

    public ToolbarExpandPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        // Before the switch to a new menu, an item still expanded on the old menu is collapsed
        // there, so it does not stay expanded afterwards.
        var previousMenu = this.menu;
        if (previousMenu != null) {
            var expandedItem = this.expandedItem;
            if (expandedItem != null) {
                previousMenu.collapseItemActionView(expandedItem);
            }
        }
        this.menu = menu;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // The expanded item is kept only if it is still one of the menu's items; a missing item,
        // or no menu at all, collapses it.
        if (this.expandedItem != null) {
            var menu = this.menu;
            if (menu != null) {
                int size = menu.mItems.size();
                for (int i = 0; i < size; i++) {
                    if (this.menu.getItem(i) == this.expandedItem) {
                        return;
                    }
                }
            }
            collapseItemView(expandedItem);
        }
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public boolean collapseItemView(MenuItemImpl item) {
        var toolbar = this.toolbar;
        View child = toolbar.i;
        // onActionViewCollapsed runs while the view is still attached and before it is removed,
        // mirroring expandItemView, which calls onActionViewExpanded only after adding it.
        if (child instanceof CollapsibleActionView cav) {
            cav.onActionViewCollapsed();
        }

        toolbar.removeView(toolbar.i);
        toolbar.removeView(toolbar.h);
        toolbar.i = null;

        // expandItemView removed children from the highest index down, so E holds them in reverse;
        // walking E from its end adds them back in their original order. For example, children T
        // then M are saved as [M, T] and come back as T then M.
        var savedViews = toolbar.E;
        for (int n = savedViews.size() - 1; n >= 0; n--) {
            toolbar.addView((View) savedViews.get(n));
        }
        savedViews.clear();

        this.expandedItem = null;
        toolbar.requestLayout();
        // The item and its menu are marked collapsed only after the toolbar views are restored.
        item.mIsActionViewExpanded = false;
        item.mMenu.onItemsChanged(false);

        toolbar.t();
        return true;
    }

    @Override
    public boolean expandItemView(MenuItemImpl item) {
        var toolbar = this.toolbar;
        toolbar.c();
        var expandedButton = toolbar.h;
        // A View can have only one parent, so the view in h is detached from any other parent
        // before it is added to the toolbar.
        var parent = expandedButton.getParent();
        if (parent != toolbar) {
            if (parent instanceof ViewGroup vg) {
                vg.removeView(expandedButton);
            }
            toolbar.addView(toolbar.h);
        }

        var actionView = item.getActionView();
        toolbar.i = actionView;
        this.expandedItem = item;

        var parent2 = actionView.getParent();
        // The action view is detached the same way, and it is given viewType 2 so the loop below
        // keeps it.
        if (parent2 != toolbar) {
            if (parent2 instanceof ViewGroup vg2) {
                vg2.removeView(toolbar.i);
            }
            var lp = androidx.appcompat.widget.Toolbar.h();
            // Keep the toolbar's vertical gravity and align to the start edge.
            lp.gravity = (toolbar.n & 0x70) | 0x800003;
            lp.viewType = 2;
            toolbar.i.setLayoutParams(lp);
            toolbar.addView(toolbar.i);
        }

        // Walking from the last index down stops removeViewAt from shifting children not yet
        // visited. Every child must carry ToolbarLayoutParams or the cast fails; children of
        // viewType 2 and the one in a stay in place.
        for (int n = toolbar.getChildCount() - 1; n >= 0; n--) {
            View child = toolbar.getChildAt(n);
            var cvlp = (ToolbarLayoutParams) child.getLayoutParams();
            if (cvlp.viewType != 2 && child != toolbar.a) {
                toolbar.removeViewAt(n);
                toolbar.E.add(child);
            }
        }

        toolbar.requestLayout();
        item.mIsActionViewExpanded = true;
        item.mMenu.onItemsChanged(false);

        View child = toolbar.i;
        // The listener is told only after the view is attached and the item is marked expanded.
        if (child instanceof CollapsibleActionView cav) {
            cav.onActionViewExpanded();
        }

        toolbar.t();
        return true;
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }
}
