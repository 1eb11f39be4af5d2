/*
 * Opens a dialog for setting the start or end time of the schedule in the RecordingSettings held
 * by state, with hour and minute steppers that change two IntRefs. The dialog opens at the stored
 * time, split into hour and minute. Done joins the padded hour and minute with a colon and writes
 * that string into a copy of the settings, which is stored back into state. It also puts the
 * string in the TextView and passes the new settings to eventHandler.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Callback invoked with the TextView. It opens a dialog for picking the start or end time (chosen
 * by isStart) of the schedule held in state's RecordingSettings. Done writes the time into the
 * settings and the TextView and passes the new settings to eventHandler.
 */
public final class TimePickerAction implements Function1<Object, Object> {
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
        RecordingSettings streamInfo = (RecordingSettings) valueBox.value;
        // A time that is missing or that parseTimeOfDay cannot parse gives null, so the picker
        // opens at 00:00.
        Integer min = MediaFiles.parseTimeOfDay(z ? streamInfo.schedule.start : streamInfo.schedule.end);
        if (min != null) {
            mins = min.intValue();
        } else {
            mins = 0;
        }
        CameraViewEventHandler onConfirm = this.eventHandler;
        Ref.IntRef hourParts = new Ref.IntRef();
        // For example, 495 stored minutes give hour 8 and minute 15; 1440 or more clamps the hour
        // to 23, and a negative value clamps both parts to 0.
        hourParts.element = RangesKt.coerceIn(mins / 60, 0, 23);
        Ref.IntRef minuteParts = new Ref.IntRef();
        minuteParts.element = RangesKt.coerceIn(mins % 60, 0, 59);
        UiHelper uiHelper = new UiHelper(this.activity, (byte) 1);
        uiHelper.addTitle(this.title);
        TextView hourLabel = TimePickerViews.createTimeLabel(this.activity);
        TextView minuteLabel = TimePickerViews.createTimeLabel(this.activity);
        // Shows the starting values; each stepper calls this again after changing its part.
        TimePickerViews.updateTimeLabels(hourParts, hourLabel, minuteParts, minuteLabel, this.activity);
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(0);
        row.setGravity(17);
        row.setPadding(0, ColorUtils.dpToPixels(this.activity, 12), 0, 0);
        // Steps wrap around: 23 + 1 is 0 and 0 - 1 is 59.
        View hourUp = TimePickerViews.createStepper(this.activity, hourLabel, R.string.app_ui_hour_up, R.string.app_ui_hour_down, delta -> {
            hourParts.element = Math.floorMod(hourParts.element + delta, 24);
            TimePickerViews.updateTimeLabels(hourParts, hourLabel, minuteParts, minuteLabel, this.activity);
            return Unit.INSTANCE;
        });
        row.addView(hourUp);
        TextView colon = ColorUtils.createTextViewWithDefaults(this.activity, 40.0f, 0, 4);
        colon.setText(":");
        colon.setPadding(ColorUtils.dpToPixels(this.activity, 12), 0, ColorUtils.dpToPixels(this.activity, 12), 0);
        row.addView(colon);
        View minuteUp = TimePickerViews.createStepper(this.activity, minuteLabel, R.string.app_ui_minute_up, R.string.app_ui_minute_down, delta -> {
            minuteParts.element = Math.floorMod(minuteParts.element + delta, 60);
            TimePickerViews.updateTimeLabels(hourParts, hourLabel, minuteParts, minuteLabel, this.activity);
            return Unit.INSTANCE;
        });
        row.addView(minuteUp);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        ((LinearLayout) uiHelper.container).addView(row, rowParams);
        String cancel = this.activity.getString(R.string.app_ui_cancel);
        String done = this.activity.getString(R.string.app_ui_done);
        // The confirm task holds the IntRef objects themselves, so Done sees every step made
        // after the dialog opened.
        uiHelper.addButtonRow(cancel, done, false, () -> {
            // Built from the IntRefs as they stand when Done is pressed.
            String time = MediaFiles.pad2(hourParts.element) + ":" + MediaFiles.pad2(minuteParts.element);
            // Reads state again when Done is pressed, not the settings seen when the dialog
            // opened, so changes made to state in the meantime are kept and only the chosen slot
            // is replaced.
            RecordingSettings current = (RecordingSettings) valueBox.value;
            // isStart picks which of the two schedule slots receives the new time.
            Schedule schedule = z ? Schedule.copy(current.schedule, null, time, null, 5) : Schedule.copy(current.schedule, null, null, time, 3);
            valueBox.value = RecordingSettings.copy(current, null, schedule, 0, null, false, null, false, 125);
            // The TextView shows the same string that was saved into the schedule.
            textView.setText(time);
            // eventHandler receives the new settings object that was just stored in state.
            onConfirm.invoke(valueBox.value);
            return Unit.INSTANCE;
        });
        ((Dialog) uiHelper.delegate).show();
        return Unit.INSTANCE;
    }
}
