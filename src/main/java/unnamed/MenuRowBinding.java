package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obvolia.anydisplay.nogms.R;

/**
 * Views of one settings row (layout item_setting_row): icon, title, a detail line under the title,
 * a value at the end and a chevron. Detail and value start hidden; the screen fills them.
 */
public final class MenuRowBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView title;
    public final TextView detail;
    public final TextView value;
    public final ImageView chevron;

    public MenuRowBinding(LinearLayout root, ImageView icon, TextView title, TextView detail, TextView value, ImageView chevron) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.detail = detail;
        this.value = value;
        this.chevron = chevron;
    }

    /** Binds an included row; throws when a view of the row layout is missing. */
    public static MenuRowBinding bind(View view) {
        ImageView icon = view.findViewById(R.id.settingIcon);
        TextView title = view.findViewById(R.id.settingTitle);
        TextView detail = view.findViewById(R.id.settingSubtitle);
        TextView value = view.findViewById(R.id.settingValue);
        ImageView chevron = view.findViewById(R.id.settingChevron);
        if (icon == null || title == null || detail == null || value == null || chevron == null) {
            throw new NullPointerException("Missing required view in setting row: " + view.getResources().getResourceName(view.getId()));
        }
        return new MenuRowBinding((LinearLayout) view, icon, title, detail, value, chevron);
    }
}
