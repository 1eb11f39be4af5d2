package unnamed;

/** View that represents a single menu entry. */
public interface MenuItemView {
    /**
     * @return The data currently represented by this View.
     */
    MenuEntry getItemData();

    /**
     * Set the data that this View is responsible for representing.
     */
    void setItemData(MenuEntry itemData);
}
