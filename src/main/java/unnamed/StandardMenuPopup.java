/*
 * Shows a MenuBuilder as a modal dropdown list anchored to a view, and acts as that menu's
 * presenter. The constructor registers it with the menu. show() wires up the window, layout and
 * attach listeners, measures the content width once and fills the list, adding a disabled title
 * header when asked. Dismissal comes from the window, the menu key or the menu closing, and it
 * ends in onDismiss. onDismiss marks the popup dead, closes the menu, unhooks the listeners and
 * forwards to the outside dismiss listener. Selecting a submenu passes the callback and dismiss
 * listener on to a new SubMenuPopup placed at this popup's offsets.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.WeakHashMap;

import net.obvolia.anydisplay.nogms.R;

// Menu popup anchored to a view; submenus open in a popup of their own.
public final class StandardMenuPopup extends MenuPopup implements PopupWindow.OnDismissListener, View.OnKeyListener {
    public final MenuBuilder menu;

    public final Context context;
    public final MenuPopupAdapter adapter;
    public final MenuPopupWindow popup;
    /**
     * Handed to the popup on each show() and used to decide right-edge alignment of submenus;
     * stays 0 unless setGravity is called.
     */
    public int gravity = 0;
    public final boolean showCaptionButtons;
    /**
     * Kept so submenu popups are built with the same style attribute.
     */
    public final int popupStyleAttr;
    public final int maxWidth;

    /**
     * Whether the popup window should show a title, if one exists.
     */
    public boolean showTitle;

    /**
     * Caches measuredWidth; updateMenuView clears it so the next show() measures again.
     */
    public boolean widthMeasured;
    /**
     * Whether the popup has been dismissed. Once dismissed, it cannot be
     * opened again.
     */
    public boolean dismissed;
    /**
     * The view set by the constructor or setAnchorView; show() copies it into anchorView, which
     * onDismiss and submenus use, so a later setAnchorView does not move a popup already open.
     */
    public View anchor;
    public PopupWindow.OnDismissListener onDismissListener;
    public MenuItemCallback callback;
    public int measuredWidth;
    public View anchorView;
    /**
     * Non-null only while the global layout listener is registered; show() uses a null value to
     * know the listener still has to be added.
     */
    public ViewTreeObserver treeObserver;
    public StandardMenuPopup(Context context, MenuBuilder menu, View anchorView,
                             int popupStyleAttr, boolean showCaptionButtons) {
        this.context = context;
        this.menu = menu;
        this.showCaptionButtons = showCaptionButtons;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.adapter = new MenuPopupAdapter(menu, inflater, showCaptionButtons, R.layout.abc_popup_menu_item_layout);

        this.popupStyleAttr = popupStyleAttr;
        Resources res = context.getResources();
        // The widest the list may be: half the display width or the preference-dialog dimension,
        // whichever is larger, so a 1080-pixel-wide display allows at least 540 pixels.
        this.maxWidth = Math.max(res.getDisplayMetrics().widthPixels / 2, res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));

        this.anchor = anchorView;

        this.popup = new MenuPopupWindow(context, null, popupStyleAttr, 0);
        menu.addMenuPresenter(this, context);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Close events for any other menu are ignored; only this popup's own menu dismisses it and
        // is passed on to the callback.
        if (menu != this.menu) {
            return;
        }

        dismiss();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public boolean isShowing(){
        // After dismissal this reports false whatever the window says, which keeps show() from
        // reopening it.
        return !this.dismissed && this.popup.popupWindow.isShowing();
    }

    @Override
    public void show() {
        // If the menu is already showing then don't continue.
        if (this.isShowing()) {
            return;
        }

        // A dismissed popup or one without an anchor cannot be shown.
        if (this.dismissed || this.anchor == null) {
            Logger.error("StandardMenuPopup cannot be used without an anchor");
            return;
        }

        this.anchorView = this.anchor;
        final PopupMenuDialog popup = this.popup;
        popup.popupWindow.setOnDismissListener(this);
        popup.itemClickListener = this;
        // Modal and focusable, so the popup takes input focus and key events reach the list's
        // onKey listener.
        popup.modal = true;
        popup.popupWindow.setFocusable(true);

        // Listen for global layout changes
        final boolean addGlobalListener = this.treeObserver == null;
        // The observer is fetched again from the current anchor each time, but the listener is
        // only added when no observer was stored yet.
        this.treeObserver = anchor.getViewTreeObserver();
        if (addGlobalListener) {
            this.treeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
        }

        // Set anchor view listeners
        this.anchor.addOnAttachStateChangeListener(this.attachListener);

        popup.dropDownAnchorView = anchor;
        popup.dropDownGravity = this.gravity;

        // The content width is measured once until the menu changes.
        if (!this.widthMeasured) {
            this.measuredWidth = MenuPopup.o(this.adapter, this.context, this.maxWidth);
            this.widthMeasured = true;
        }
        popup.setContentWidth(this.measuredWidth);

        popup.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // The epicenter rectangle is copied, so later changes to mEpicenterBounds do not alter
        // this popup.
        popup.epicenterBounds = this.mEpicenterBounds != null ? new Rect(this.mEpicenterBounds) : null;
        popup.show();

        // The list view is created by show(), so the key listener is attached here.
        ChipView listView = popup.dropDownList;
        listView.setOnKeyListener(this);

        if (this.showTitle && menu.mHeaderTitle != null) {
            final FrameLayout titleItemView = (FrameLayout)
                    LayoutInflater.from(context).inflate(R.layout.abc_popup_menu_header_item_layout,
                            listView, false);
            final TextView titleView = (TextView) titleItemView.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setText(menu.mHeaderTitle);
            }
            titleItemView.setEnabled(false);

            // The false argument makes the title header non-selectable, and it is added before the
            // adapter is set.
            listView.addHeaderView(titleItemView, null, false);
        }

        popup.setAdapter(this.adapter);
        popup.show();
    }

    @Override
    public void dismiss() {
        // Only an open popup is dismissed, so repeated calls or calls after dismissal do nothing.
        if (isShowing()) {
            popup.dismiss();
        }
    }
    @Override
    public void onDismiss() {
        // Set first, so isShowing() already returns false during the teardown below and show()
        // refuses to run again.
        dismissed = true;
        menu.close(true);
        if (treeObserver != null) {
            // A dead observer cannot remove listeners, so a live one is taken from the anchor
            // captured at show time.
            if (!treeObserver.isAlive()) {
                treeObserver = anchorView.getViewTreeObserver();
            }
            treeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
            treeObserver = null;
        }
        anchorView.removeOnAttachStateChangeListener(attachListener);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
    // Closes the popup when the menu key is released.
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void setForceShowIcon(boolean forceShow) {
        adapter.forceShowIcon = forceShow;
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setHorizontalOffset(int x) {
        popup.horizontalOffset = x;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void setVerticalOffset(int y) {
        popup.setVerticalOffset(y);
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // A submenu with no visible items is not opened, and false tells the caller nothing was
        // shown.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }

        SubMenuPopup subPopup = new SubMenuPopup(context, subMenu, anchorView, this.showCaptionButtons, this.popupStyleAttr, 0);

        // Pass our callback on to the submenu popup
        MenuItemCallback cb = callback;
        subPopup.presenterCallback = cb;

        SubMenuListener ub = subPopup.popup;
        if (ub != null) {
            ub.setCallback(cb);
        }

        int subMenuSize = subMenu.mItems.size();
        boolean iconVisible = false;
        // Icons are forced on for the submenu when any visible child has one; the scan stops at
        // the first such child.
        for (int i = 0; i < subMenuSize; i++) {
            MenuItem childItem = subMenu.getItem(i);
            if (childItem.isVisible() && childItem.getIcon() != null) {
                iconVisible = true;
                break;
            }
        }

        // Set force show icons flag
        subPopup.forceShowIcon = iconVisible;
        MenuPopup subMenuPopup = subPopup.popup;
        if (subMenuPopup != null) {
            subMenuPopup.setForceShowIcon(iconVisible);
        }

        // The dismiss listener moves over to the submenu popup
        subPopup.onDismissListener = onDismissListener;
        // Cleared before this menu is closed, so this popup's own onDismiss no longer reaches the
        // outside listener; from here on the submenu popup holds it.
        onDismissListener = null;
        this.menu.close(false);

        final PopupMenuDialog popupMenu = this.popup;
        int horizontalOffset = popupMenu.horizontalOffset;
        // The submenu opens at this popup's current offsets; with RIGHT gravity the anchor width
        // is added, so offset 10 with a 200-pixel anchor becomes 210.
        int verticalOffset = popupMenu.getVerticalOffset();

        WeakHashMap viewMap = ViewCompat2.viewMap;
        // Align to the anchor's right edge when the gravity resolves to RIGHT.
        if ((Gravity.getAbsoluteGravity(this.gravity, anchor.getLayoutDirection()) & 7) == 5) {
            horizontalOffset += anchor.getWidth();
        }

        if (!subPopup.isShowing()) {
            // Without an anchor the submenu cannot be placed, so false is returned and the
            // callback is not told about it.
            if (subPopup.anchorView == null) {
                return false;
            }
            subPopup.showPopup(horizontalOffset, verticalOffset, true, true);
        }

        if (callback != null) {
            callback.onOpenSubMenu(subMenu);
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // No state is saved, and onRestoreInstanceState does nothing to match.
        return null;
    }
    /**
     * Both listeners are created once per instance, so show() and onDismiss add and remove the
     * same objects.
     */
    public final GlobalLayoutListener globalLayoutListener = new GlobalLayoutListener(this, (byte) 3);

    public final AttachStateListener attachListener = new AttachStateListener(this, (byte) 1);


    @Override
    public ChipView getListView() {
        return popup.dropDownList;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }
    @Override
    public void setCallback(MenuItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // The changed items may need a different width, so the next show() measures again before
        // the adapter refreshes its views.
        widthMeasured = false;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
