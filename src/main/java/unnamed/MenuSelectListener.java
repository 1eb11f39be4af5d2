/*
 * Single-method callback that is passed a MenuBuilder.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuSelectListener {
    void onMenuChanged(MenuBuilder menuBuilder);
}
