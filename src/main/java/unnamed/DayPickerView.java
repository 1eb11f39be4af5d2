/*
 * Builds a horizontal row of equally wide, tappable text chips, one per label, for picking days. A
 * chip's position in labels is its day number. A tap toggles that number in the selected set,
 * restyles the chip and then passes the day and its new state to onChange, so the set and the
 * chips stay in step.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.jvm.functions.Function2;

/**
 * A row of day chips (index 0 is Sunday) for the recording schedule; a tap turns a day on or off
 * and reports the day and whether it is now selected.
 */
public final class DayPickerView extends LinearLayout {
    /**
     * A sorted copy of the days passed in, so taps never change the caller's set; days beyond the
     * labels' range can still sit in it.
     */
    public final Set<Integer> selected;
    public final Function2<Object, Object, ?> onChange;

    public DayPickerView(Context context, List<String> labels, Set<Integer> selectedDays, Function2<Object, Object, ?> onChange) {
        super(context);
        this.selected = new TreeSet<>(selectedDays);
        this.onChange = onChange;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < labels.size(); i++) {
            int day = i;
            TextView chip = new TextView(context);
            chip.setText(labels.get(i));
            chip.setGravity(Gravity.CENTER);
            chip.setTextSize(13f);
            chip.setMinHeight(dp(36));
            // Width 0 with weight 1 gives every chip an equal share of the row; only the last chip
            // gets no end margin.
            LayoutParams params = new LayoutParams(0, -2, 1f);
            params.setMarginEnd(i < labels.size() - 1 ? dp(4) : 0);
            chip.setOnClickListener(v -> {
                // remove returns true when the day was selected, so on becomes false; otherwise
                // nothing was removed, the day is added and on is true.
                boolean on = !selected.remove(day);
                if (on) {
                    selected.add(day);
                }
                style(chip, on);
                // Runs after the set and the chip are updated, with the boxed day index and its
                // new state.
                onChange.invoke(day, on);
            });
            style(chip, selected.contains(day));
            addView(chip, params);
        }
    }

    private void style(TextView chip, boolean on) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(18));
        background.setColor(on ? 0xFF1A73E8 : 0x33FFFFFF);
        chip.setBackground(background);
        chip.setTextColor(on ? 0xFFFFFFFF : 0xB3FFFFFF);
    }

    private int dp(int value) {
        // Rounds dp to whole pixels: 36 dp at density 1.5 gives 54 + 0.5, which truncates to 54.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
