package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * A drop-down list of choices for the key-profile screens: an optional header line, then the
 * options, at most one of them checked. Picking an option runs its action.
 */
public final class OptionMenu {
    public final Context context;
    public CharSequence header;
    public final List<CharSequence> labels = new ArrayList<>();
    public final List<Boolean> checked = new ArrayList<>();
    public final List<Function0> actions = new ArrayList<>();

    public OptionMenu(Context context) {
        this.context = context;
    }

    public final void setHeader(CharSequence header) {
        this.header = header;
    }

    public final void addOption(CharSequence label, boolean isChecked, Function0 action) {
        labels.add(label);
        checked.add(isChecked);
        actions.add(action);
    }

    public final void show(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        // The header is a disabled first item, so it reads as a title and cannot be picked.
        if (header != null) {
            menu.add(1, -1, 0, header).setEnabled(false);
        }
        for (int i = 0; i < labels.size(); i++) {
            menu.add(0, i, i + 1, labels.get(i)).setChecked(checked.get(i));
        }
        // Group 0 is exclusive, so at most one option shows as checked.
        menu.setGroupCheckable(0, true, true);
        popup.setOnMenuItemClickListener(item -> {
            int index = item.getItemId();
            if (index < 0 || index >= actions.size()) {
                return false;
            }
            actions.get(index).invoke();
            return true;
        });
        popup.show();
    }
}
