/*
 * Builds a horizontal row holding a fixed-size accent-tinted icon and a column with a bold title
 * over smaller muted body text, both read from string resources and sized through ThemeUi helpers.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of the remote-control guide.
 */
public final class UiUtils {
    private UiUtils() {
    }

    /** An accent icon beside a title and a muted body text. */
    public static LinearLayout createFeatureRow(Context context, int iconRes, int titleRes, int bodyRes) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Only the top gets padding, so rows stacked in a vertical list are spaced apart without
        // extra space after the last one.
        row.setPadding(0, ThemeUi.dpToPx(context, 14.0F), 0, 0);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(ThemeUi.ACCENT_COLOR));
        row.addView(icon, new LinearLayout.LayoutParams(ThemeUi.dpToPx(context, 24.0F), ThemeUi.dpToPx(context, 24.0F)));
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(ThemeUi.createTextView(context, context.getString(titleRes), 15.0F, ThemeUi.WHITE_COLOR, true));
        TextView body = ThemeUi.createTextView(context, context.getString(bodyRes), 13.0F, ThemeUi.MUTED_TEXT_COLOR, false);
        text.addView(body);
        // A zero width with weight 1 gives the text column all the width left after the 24 dp
        // icon, so long body text wraps instead of widening the row.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        // A start margin rather than a left one keeps the 12 dp gap on the icon's side in
        // right-to-left layouts too.
        textParams.setMarginStart(ThemeUi.dpToPx(context, 12.0F));
        row.addView(text, textParams);
        return row;
    }
}
