package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Callback invoked with the TextView. It opens a dialog for picking the start or end time (chosen
 * by isStart) of the schedule held in state's StreamInfo.
 */
public final class TimePickerAction implements Callback {
    public final DisplayActivity activity;
    public final String title;
    public final boolean isStart;
    public final ValueBox state;
    public final CameraViewEventHandler eventHandler;

    public TimePickerAction(DisplayActivity activity, String title, boolean isStart, ValueBox state, CameraViewEventHandler eventHandler) {
        this.activity = activity;
        this.title = title;
        this.isStart = isStart;
        this.state = state;
        this.eventHandler = eventHandler;
    }

    @Override
    public final Object invoke(Object raw) {
        int mins;
        TextView textView = (TextView) raw;
        ValueBox valueBox = this.state;
        boolean z = this.isStart;
        StreamInfo streamInfo = (StreamInfo) valueBox.value;
        // A time that is missing or that ScheduleTimes cannot parse gives null, so the picker
        // opens at 00:00.
        Integer min = ScheduleTimes.parseMinutes(z ? streamInfo.schedule.start : streamInfo.schedule.end);
        if (min != null) {
            mins = min.intValue();
        } else {
            mins = 0;
        }
        TimeSetCallback onConfirm = new TimeSetCallback(valueBox, z, textView, this.eventHandler);
        TimeParts hourParts = new TimeParts();
        // The clamps keep the picker in 0..23 and 0..59 even when the stored minutes are out of
        // range. For example, 1500 gives hour 25, clamped to 23, and minute 0.
        hourParts.value = MathUtils.clampInt(mins / 60, 0, 23);
        TimeParts minuteParts = new TimeParts();
        minuteParts.value = MathUtils.clampInt(mins % 60, 0, 59);
        UiHelper uiHelper = new UiHelper(this.activity, (byte) 1);
        uiHelper.addTitle(this.title);
        TextView hourLabel = TimePickerViews.createTimeLabel(this.activity);
        TextView minuteLabel = TimePickerViews.createTimeLabel(this.activity);
        TimePickerViews.updateTimeLabels(hourParts, hourLabel, minuteParts, minuteLabel, this.activity);
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(0);
        row.setGravity(17);
        row.setPadding(0, ViewFactory.dp(this.activity, 12), 0, 0);
        View hourUp = TimePickerViews.createStepper(this.activity, hourLabel, R.string.app_ui_hour_up, R.string.app_ui_hour_down, new TimeStepHandler(hourParts, hourLabel, minuteLabel, minuteParts, this.activity));
        row.addView(hourUp);
        TextView colon = ViewFactory.createText(this.activity, 40.0f, 0, 4);
        colon.setText(":");
        colon.setPadding(ViewFactory.dp(this.activity, 12), 0, ViewFactory.dp(this.activity, 12), 0);
        row.addView(colon);
        TimeStepHandler minuteChangeHandler = new TimeStepHandler(minuteParts, hourLabel, hourParts, minuteLabel, this.activity);
        View minuteUp = TimePickerViews.createStepper(this.activity, minuteLabel, R.string.app_ui_minute_up, R.string.app_ui_minute_down, minuteChangeHandler);
        row.addView(minuteUp);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        ((LinearLayout) uiHelper.content).addView(row, rowParams);
        String cancel = this.activity.getString(R.string.app_ui_cancel);
        String done = this.activity.getString(R.string.app_ui_done);
        // The confirm task holds the TimeParts objects themselves, so Done sees every step made
        // after the dialog opened.
        DispatchTask onDone = new DispatchTask(onConfirm, hourParts, minuteParts, (byte) 0);
        uiHelper.addButtonRow(cancel, done, false, onDone);
        ((Dialog) uiHelper.dialog).show();
        return UnitValue.INSTANCE;
    }
}
