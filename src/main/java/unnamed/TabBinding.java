package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obvolia.anydisplay.nogms.R;

/** Views of one tab of the connect screen's side rail (layout item_connect_tab). */
public final class TabBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView label;

    public TabBinding(LinearLayout root, ImageView icon, TextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }

    /** Binds an included tab; throws when a view of the tab layout is missing. */
    public static TabBinding bind(View view) {
        ImageView icon = view.findViewById(R.id.tabIcon);
        TextView label = view.findViewById(R.id.tabLabel);
        if (icon == null || label == null) {
            throw new NullPointerException("Missing required view in tab: " + view.getResources().getResourceName(view.getId()));
        }
        return new TabBinding((LinearLayout) view, icon, label);
    }
}
