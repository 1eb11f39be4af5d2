/*
 * Comparator whose ordering is chosen by the kind byte, with target cast to match it. Every kind
 * except 2 runs a StringComparator first and breaks its ties with an item-specific key. Kind 2
 * orders MaterialButtons within their MaterialButtonToggleGroup by three keys in turn.
 */
package unnamed;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public final class SwitchComparator implements Comparator {
    public final byte kind;
    public final Object target;

    public SwitchComparator(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object x, Object y) {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                StringComparator primary = (StringComparator) target;
                int cmp = primary.compare(x, y);
                // Ties are broken by sortKey in ascending order via compareNullable.
                return cmp == 0 ? CompatUtils.compareNullable(((SortableItem) x).sortKey, ((SortableItem) y).sortKey) : cmp;
            case 1:
                StringComparator fileOrder = (StringComparator) target;
                int cmp2 = fileOrder.compare(x, y);
                // The arguments are swapped, so files tied by fileOrder sort by name in descending
                // order: b.txt comes before a.txt.
                return cmp2 == 0 ? CompatUtils.compareNullable(((File) y).getName(), ((File) x).getName()) : cmp2;
            case 2:
                MaterialButton first = (MaterialButton) x;
                MaterialButton second = (MaterialButton) y;
                MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) target;
                // Boolean order puts false before true. Buttons are compared first by field o,
                // then by pressed state, then by position in the group.
                int order = Boolean.valueOf(first.o).compareTo(Boolean.valueOf(second.o));
                if (order == 0) {
                    order = Boolean.valueOf(first.isPressed()).compareTo(Boolean.valueOf(second.isPressed()));
                    if (order == 0) {
                        order = Integer.valueOf(group.indexOfChild(first)).compareTo(Integer.valueOf(group.indexOfChild(second)));
                    }
                }
                return order;
            default:
                StringComparator deviceOrder = (StringComparator) target;
                int cmp3 = deviceOrder.compare(x, y);
                if (cmp3 == 0) {
                    // Lowercasing with Locale.ROOT makes ties case-insensitive whatever the device
                    // locale, so "Tab" and "tab" compare equal.
                    String xName = ((RemoteDevice) x).deviceName.toLowerCase(Locale.ROOT);
                    xName.getClass();
                    String yName = ((RemoteDevice) y).deviceName.toLowerCase(Locale.ROOT);
                    yName.getClass();
                    cmp3 = CompatUtils.compareNullable(xName, yName);
                }
                return cmp3;
        }
    }
}
