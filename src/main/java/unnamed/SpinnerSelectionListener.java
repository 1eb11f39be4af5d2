/*
 * An item-selection listener whose kind byte picks the action. Kind 0 treats owner as a
 * SpinnerHost and un-hides the list selection of its drop-down, if one exists. Any other kind
 * treats owner as a SearchView and passes it the position. When the selection is cleared, neither
 * kind does anything.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final byte kind;
    public final Object owner;

    public SpinnerSelectionListener(Object adapter, byte type) {
        this.kind = type;
        this.owner =  adapter;
    }

    private final void nothingSelectedInPopup(AdapterView adapterView) {}

    private final void nothingSelectedInSearch(AdapterView adapterView) {}

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        byte kind = this.kind;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                // -1 is AdapterView's invalid position, so nothing is done for it.
                if (position != -1) {
                    DropDown listPopupWindow = ((SpinnerHost) this.owner).dropDown;
                    if (listPopupWindow != null) {
                        listPopupWindow.setListSelectionHidden(false);
                        return;
                    }
                    return;
                }
                return;
            default:
                // The cast throws if owner is not a SearchView, so only kind 0 may be used with a
                // SpinnerHost owner.
                SearchView searchView = (SearchView) this.owner;
                searchView.n(position);
                return;
        }
    }
}
