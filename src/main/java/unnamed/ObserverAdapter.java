/*
 * One DataSetObserver serving two targets: kind 0 treats target as a ListAdapterWrapper, any other
 * value as a PopupMenuDialog. For the wrapper, a change marks its data valid and an invalidation
 * marks it invalid, each then notifying the wrapper's own observers. For the dialog, a change
 * refreshes it only while its dialog is showing, and an invalidation dismisses it.
 */
package unnamed;

import android.database.DataSetObserver;

public final class ObserverAdapter extends DataSetObserver {
    public final byte kind;
    public final Object target;

    /**
     * kind must match target's type; a mismatch throws ClassCastException at the first callback.
     */
    public ObserverAdapter(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final void onChanged() {
        byte b = this.kind;
        Object obj = this.target;
        switch (b) {
            case 0:
                ListAdapterWrapper listAdapterWrapper = (ListAdapterWrapper) obj;
                listAdapterWrapper.dataValid = true;
                listAdapterWrapper.notifyDataSetChanged();
                return;
            default:
                PopupMenuDialog popupMenuDialog = (PopupMenuDialog) obj;
                if (popupMenuDialog.dialog.isShowing()) {
                    popupMenuDialog.refresh();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInvalidated() {
        byte b = this.kind;
        Object obj = this.target;
        switch (b) {
            case 0:
                ListAdapterWrapper listAdapterWrapper = (ListAdapterWrapper) obj;
                listAdapterWrapper.dataValid = false;
                listAdapterWrapper.notifyDataSetInvalidated();
                return;
            default:
                ((PopupMenuDialog) obj).dismiss();
                return;
        }
    }
}
