/*
 * Click listener that routes a click on a device-list entry to the owning adapter's selector. It
 * stores the adapter, the item list and the tapped group, and hands the route that
 * LocalDeviceAdapter.findSelectedRoute picks from them to owner.selector.handle.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    public final byte action;
    public final LocalDeviceAdapter owner;
    public final ArrayList items;
    public final DeviceGroup item;

    public ActionClickListener(LocalDeviceAdapter localDeviceAdapter, ArrayList arrayList, DeviceGroup scope, byte b) {
        this.action = b;
        this.owner = localDeviceAdapter;
        this.items = arrayList;
        this.item = scope;
    }

    @Override
    public final void onClick(View view) {
        // The 0 case and every other action value make the same call, so the byte does not change
        // the outcome.
        switch (this.action) {
            case 0:
                this.owner.selector.handle(LocalDeviceAdapter.findSelectedRoute(this.items, this.owner, this.item));
                return;
            default:
                this.owner.selector.handle(LocalDeviceAdapter.findSelectedRoute(this.items, this.owner, this.item));
                return;
        }
    }
}
