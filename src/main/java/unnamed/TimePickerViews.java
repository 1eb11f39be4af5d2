package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import net.obvolia.anydisplay.nogms.R;

/** Views of the schedule time picker (TimePickerAction): the hour and minute wheels. */
public final class TimePickerViews {
    private TimePickerViews() {
    }

    /** A large two-digit number. */
    public static TextView createTimeLabel(Context context) {
        TextView label = ColorUtils.createTextViewWithDefaults(context, 40.0f, 0, 4);
        label.setGravity(Gravity.CENTER);
        label.setMinWidth(ColorUtils.dpToPixels(context, 72));
        return label;
    }

    /** Shows both values with two digits, and reads them out as hours and minutes. */
    public static void updateTimeLabels(Ref.IntRef hour, TextView hourLabel, Ref.IntRef minute, TextView minuteLabel, Context context) {
        hourLabel.setText(MediaFiles.pad2(hour.element));
        hourLabel.setContentDescription(context.getString(R.string.app_ui_hour_value, hour.element));
        minuteLabel.setText(MediaFiles.pad2(minute.element));
        minuteLabel.setContentDescription(context.getString(R.string.app_ui_minute_value, minute.element));
    }

    /** The label between an up and a down arrow; the arrows step the value by +1 and -1. */
    public static LinearLayout createStepper(Context context, TextView label, int upDescription, int downDescription, Function1<Integer, ?> onStep) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(arrow(context, "\u25b2", upDescription, onStep, 1));
        column.addView(label);
        column.addView(arrow(context, "\u25bc", downDescription, onStep, -1));
        return column;
    }

    private static TextView arrow(Context context, String glyph, int description, Function1<Integer, ?> onStep, int delta) {
        TextView arrow = ColorUtils.createTextViewWithDefaults(context, 20.0f, 0, 4);
        arrow.setText(glyph);
        arrow.setGravity(Gravity.CENTER);
        arrow.setContentDescription(context.getString(description));
        int size = ColorUtils.dpToPixels(context, 48);
        arrow.setMinWidth(size);
        arrow.setMinHeight(size);
        arrow.setOnClickListener(v -> onStep.invoke(delta));
        return arrow;
    }
}
