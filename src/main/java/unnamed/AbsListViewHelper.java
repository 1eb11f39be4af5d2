/*
 * Static helpers that set and read whether an AbsListView's selected child view is enabled,
 * passing straight through to the list.
 */
package unnamed;

import android.widget.AbsListView;

public abstract class AbsListViewHelper {
    public static void setSelectedChildViewEnabled(AbsListView absListView, boolean z) {
        absListView.setSelectedChildViewEnabled(z);
    }

    public static boolean getSelectedChildViewEnabled(AbsListView absListView) {
        return absListView.isSelectedChildViewEnabled();
    }
}
