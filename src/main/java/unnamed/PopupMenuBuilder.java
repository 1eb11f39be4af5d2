/*
 * Builds a vertical list inside a focusable PopupWindow when constructed. addOption and addDivider
 * append rows in call order, and show drops the popup below its anchor.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

/**
 * A small dark popup list anchored to a view: options with a check mark on the chosen one, each
 * running its action and closing the popup; other views may be added to container.
 */
public final class PopupMenuBuilder {
    public final Context context;
    public final LinearLayout container;
    public final PopupWindow popup;

    public PopupMenuBuilder(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, dp(6), 0, dp(6));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF0202020);
        background.setCornerRadius(dp(12));
        container.setBackground(background);
        // -2 is WRAP_CONTENT for both width and height, and true makes the window focusable.
        popup = new PopupWindow(container, -2, -2, true);
        popup.setElevation(dp(8));
    }

    public final void addOption(String label, boolean checked, Function0<?> action) {
        TextView option = new TextView(context);
        // Unchecked labels get five spaces, so their text lines up roughly with the check mark and
        // two spaces of the chosen one.
        option.setText((checked ? "\u2713  " : "     ") + label);
        option.setTextColor(0xFFFFFFFF);
        option.setTextSize(15f);
        option.setGravity(Gravity.CENTER_VERTICAL);
        option.setMinHeight(dp(44));
        option.setPadding(dp(16), 0, dp(24), 0);
        option.setOnClickListener(v -> {
            // The popup is dismissed before the action runs, so an action that opens another popup
            // finds this one already closed.
            popup.dismiss();
            action.invoke();
        });
        container.addView(option, new LinearLayout.LayoutParams(-1, -2));
    }

    public final void addDivider() {
        View line = new View(context);
        line.setBackgroundColor(0x33FFFFFF);
        // The line is half a dp, but never under 1 px. At density 3.0, dp(1) is 3 and 3 / 2 gives
        // 1; at density 1.0, dp(1) is 1 and 1 / 2 gives 0, which becomes 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, Math.max(1, dp(1) / 2));
        params.topMargin = dp(4);
        params.bottomMargin = dp(4);
        container.addView(line, params);
    }

    public final void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 12 dp at density
        // 2.625 is 31.5, which becomes 32.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
