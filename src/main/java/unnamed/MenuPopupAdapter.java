/*
 * List adapter that shows a menu's items, either the visible ones only or all of them, and leaves
 * out the menu's expanded item. updateItemIndex records where that item sits in the source list.
 * getCount then drops one row, and getItem shifts later positions past the hidden item, so adapter
 * positions stay contiguous. The index is recomputed at construction and on notifyDataSetChanged,
 * so callers must notify after the menu changes. getView reuses or inflates a row, sets its group
 * divider and binds the item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuView;

import java.util.ArrayList;

public final class MenuPopupAdapter extends BaseAdapter {
    public final MenuBuilder menu;
    public final int itemLayoutRes;
    public final LayoutInflater inflater;
    public final boolean useVisibleItems;
    /**
     * Position of the hidden item in the source list, or -1 when no item is hidden.
     */
    public int itemIndex = -1;
    /**
     * When true, getView forces icons on for each row; when false, it makes no call.
     */
    public boolean forceShowIcon;

    public MenuPopupAdapter(MenuBuilder menuBuilder, LayoutInflater layoutInflater, boolean useVisibleItems, int itemLayoutRes) {
        this.useVisibleItems = useVisibleItems;
        this.inflater = layoutInflater;
        this.menu = menuBuilder;
        this.itemLayoutRes = itemLayoutRes;
        updateItemIndex();
    }

    /**
     * Sets itemIndex to the expanded item's position in the list that getItem reads, or to -1 when
     * there is none or it is not in that list.
     */
    public final void updateItemIndex() {
        MenuBuilder menuBuilder = this.menu;
        MenuItemImpl menuItemImpl = menuBuilder.expandedItem;
        if (menuItemImpl != null) {
            ArrayList arrayList;
            if (this.useVisibleItems) {
                // The visible list is refreshed before it is read, so the search sees the current
                // items.
                menuBuilder.refreshVisibleItems();
                arrayList = menuBuilder.visibleItems;
            } else {
                arrayList = menuBuilder.getAllItems();
            }
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                // Matching is by reference, and the first entry that is the same object wins.
                if (((MenuItemImpl) arrayList.get(i)) == menuItemImpl) {
                    this.itemIndex = i;
                    return;
                }
            }
        }
        this.itemIndex = -1;
    }

    @Override // android.widget.Adapter
    public final MenuItemImpl getItem(int i) {
        ArrayList allItems;
        boolean useVisible = this.useVisibleItems;
        MenuBuilder menuBuilder = this.menu;
        if (useVisible) {
            menuBuilder.refreshVisibleItems();
            allItems = menuBuilder.visibleItems;
        } else {
            allItems = menuBuilder.getAllItems();
        }
        int hiddenIndex = this.itemIndex;
        // For example, with itemIndex 2, positions 0 and 1 map to source items 0 and 1, and
        // position 2 maps to source item 3.
        if (hiddenIndex >= 0 && i >= hiddenIndex) {
            i++;
        }
        return (MenuItemImpl) allItems.get(i);
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        ArrayList allItems;
        boolean useVisible = this.useVisibleItems;
        MenuBuilder menuBuilder = this.menu;
        if (useVisible) {
            menuBuilder.refreshVisibleItems();
            allItems = menuBuilder.visibleItems;
        } else {
            allItems = menuBuilder.getAllItems();
        }
        if (this.itemIndex < 0) {
            return allItems.size();
        }
        // The hidden item is left out, so 5 source items with one of them expanded give 4 rows.
        return allItems.size() - 1;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // The id is the position itself, so ids change whenever rows shift.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        boolean dividerEnabled;
        if (view == null) {
            // A recycled row is reused; a new row is inflated from itemLayoutRes without being
            // attached to the parent.
            view = this.inflater.inflate(this.itemLayoutRes, viewGroup, false);
        }
        int groupId = getItem(i).groupId;
        int previousIndex = i - 1;
        // The first row compares with its own group, so it never gets a divider.
        int previousGroupId = previousIndex >= 0 ? getItem(previousIndex).groupId : groupId;
        // The row layout must be a ListMenuItemView that also implements MenuView.ItemView, or
        // these casts fail.
        ListMenuItemView listMenuItemView = (ListMenuItemView) view;
        MenuBuilder menuBuilder = this.menu;
        // A divider shows only on a row that starts a new group, and only when the menu enables
        // group dividers.
        if (menuBuilder.hasGroupDividers() && groupId != previousGroupId) {
            dividerEnabled = true;
        } else {
            dividerEnabled = false;
        }
        listMenuItemView.setGroupDividerEnabled(dividerEnabled);
        MenuView.ItemView menuItemView = (MenuView.ItemView) view;
        if (this.forceShowIcon) {
            listMenuItemView.setForceShowIcon(true);
        }
        menuItemView.initialize(getItem(i), 0);
        return view;
    }

    @Override // android.widget.BaseAdapter
    public final void notifyDataSetChanged() {
        // itemIndex is recomputed before observers are notified, so the counts and items they read
        // match the current menu.
        updateItemIndex();
        super.notifyDataSetChanged();
    }
}
