/*
 * Contract for a popup menu: its showing state, refresh, dismiss and its ChipView.
 */
package unnamed;

public interface MenuPopup {
   boolean isShowing();

   void refresh();

   void dismiss();

   ChipView getMenuView();
}
