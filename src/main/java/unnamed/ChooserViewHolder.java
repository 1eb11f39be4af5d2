/*
 * Finds a chooser row's two text views and three image views once by id and keeps them in final
 * fields for reuse when binding.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.obvolia.anydisplay.nogms.R;

public final class ChooserViewHolder {
    public final ImageView editQueryIcon;
    public final ImageView icon;
    public final ImageView secondaryIcon;
    public final TextView subtitle;
    public final TextView title;

    public ChooserViewHolder(View view) {
        this.title = (TextView) view.findViewById(android.R.id.text1);
        this.subtitle = (TextView) view.findViewById(android.R.id.text2);
        this.icon = (ImageView) view.findViewById(android.R.id.icon1);
        this.secondaryIcon = (ImageView) view.findViewById(android.R.id.icon2);
        // Unlike the other lookups, this id comes from the app's own resources rather than the
        // platform's.
        this.editQueryIcon = (ImageView) view.findViewById(R.id.edit_query);
    }
}
