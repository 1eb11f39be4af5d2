package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.camera.CameraRecordingsActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewDevice;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.CameraViewState;

/**
 * One listener per camera panel control. The action byte selects the behaviour: 0 panel toggle, 1
 * recording/talkback, 2 device menu, 3 quality menu, 4 frame listener, 5 manual recording, 6
 * recordings list, 7 settings dialog, anything else closes the activity.
 */
public final class CameraControlClickListener implements View.OnClickListener {
    public final byte action;
    public final CameraViewLink owner;

    public CameraControlClickListener(CameraViewLink owner, byte action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CameraViewLink owner = this.owner;
        switch (action) {
            case 0:
                {
                    // Flip the panel flag and rebuild the panel first, then ask the activity to
                    // lay out again around the new panel state.
                    owner.panelOpen ^= true;
                    owner.refreshPanel();
                    DisplayActivity activity = owner.holder.activity;
                    activity.refreshLayout();
                    return;
                }
            case 1:
                {
                    CameraPanelHost holder = owner.holder;
                    // A true wantRecording means this click stops recording. Otherwise recording
                    // starts only when the state reports talkback. Nothing happens while the
                    // recorder is null or closed.
                    boolean wantRecording = owner.wantRecording;
                    CameraViewRecorder recorder = holder.activity.cameraRecorder;
                    if (recorder != null && !recorder.closed) {
                        if (wantRecording) {
                            recorder.requestRecording(false);
                        } else {
                            CameraViewState viewState = recorder.viewState;
                            if (viewState != null && viewState.getTalkback()) {
                                // A result of 0 means the permission is granted, so recording
                                // starts right away.
                                if (MiscUtils.checkSelfPermission(recorder.activity, "android.permission.RECORD_AUDIO") == 0) {
                                    recorder.requestRecording(true);
                                } else {
                                    // Ask for the microphone first and resume talkback once granted
                                    RecorderHost host = recorder.host;
                                    RecorderCallback callback = new RecorderCallback(recorder, (byte) 0);
                                    DisplayActivity activity = host.activity;
                                    // The callback is stored before the request is launched so it
                                    // is in place when the permission result comes back.
                                    activity.pendingPermissionAction = callback;
                                    activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                                }
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    CameraViewState state = owner.state;
                    if (state != null) {
                        PopupMenuBuilder menu = new PopupMenuBuilder(owner.context);
                        // One option per device, checked when its id equals the selected id. The
                        // comparison tolerates null ids.
                        for (CameraViewDevice device : state.getDevices()) {
                            PopupMenuBuilder.addOption(menu, device.getLabel(),
                                    ObjectChecks.areEqual(device.getId(), state.getSelected()),
                                    new DispatchTask(device, state, owner, (byte) 4), 12);
                        }
                        menu.show(view);
                    }
                    return;
                }
            case 3:
                {
                    CameraViewState state = owner.state;
                    if (state != null) {
                        String quality = state.getQuality();
                        // A missing quality is matched as "auto" when the checked option is
                        // chosen.
                        if (quality == null) {
                            quality = "auto";
                        }
                        PopupMenuBuilder menu = new PopupMenuBuilder(owner.context);
                        for (String option : CameraViewProtocol.INSTANCE.getQUALITIES()) {
                            PopupMenuBuilder.addOption(menu, owner.qualityLabel(option),
                                    ObjectChecks.areEqual(option, quality),
                                    new DispatchTask(option, quality, owner, (byte) 3), 12);
                        }
                        // A size line is added only when both dimensions are positive; for
                        // example, 1280 and 720 give "1280×720".
                        if (state.getWidth() > 0 && state.getHeight() > 0) {
                            menu.clear();
                            String size = state.getWidth() + "\u00d7" + state.getHeight();
                            TextView sizeView = UiUtils.createTextView(menu.context, 13.0F, -2130706433, 8);
                            sizeView.setText(size);
                            int left = UiUtils.dp(sizeView.getContext(), 44);
                            int top = UiUtils.dp(sizeView.getContext(), 6);
                            int right = UiUtils.dp(sizeView.getContext(), 16);
                            sizeView.setPadding(left, top, right, UiUtils.dp(sizeView.getContext(), 8));
                            menu.container.addView(sizeView);
                        }
                        menu.show(view);
                    }
                    return;
                }
            case 4:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        recorder.renderer.addFrameListener(new RecorderFrameListener(recorder, (byte) 1), 1.0F);
                    }
                    return;
                }
            case 5:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        // Manual recording turns on only when it is off and no schedule is active.
                        // Turning it off during an active schedule also sets stopRequested, so the
                        // scheduled recording stops too.
                        boolean manual = !recorder.manualRecording && !recorder.isScheduledNow();
                        recorder.manualRecording = manual;
                        if (!manual && recorder.isScheduledNow()) {
                            recorder.stopRequested = true;
                        }
                        recorder.updateRecordingState();
                    }
                    return;
                }
            case 6:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        Context context = recorder.activity;
                        String deviceId = recorder.deviceId;
                        // The recordings screen receives the recorder's device id in the "device"
                        // extra.
                        Intent intent = new Intent(context, CameraRecordingsActivity.class).putExtra("device", deviceId);
                        context.startActivity(intent);
                    }
                    return;
                }
            case 7:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        DisplayActivity activity = recorder.activity;
                        RecordingSettings current = recorder.settings;
                        RecorderCallback onChange = new RecorderCallback(recorder, (byte) 4);
                        // The box holds the settings shared by all listeners, which replace its
                        // value on change. Reads therefore go through settings.value rather than
                        // the initial copy.
                        ValueBox settings = new ValueBox();
                        settings.value = current;
                        SettingsDialogBuilder builder = new SettingsDialogBuilder(activity, (byte) 1);
                        ViewGroup content = (LinearLayout) builder.content;
                        String title = activity.getString(R.string.cv_settings_title);
                        builder.setTitle(title);
                        String openOnly = activity.getString(R.string.cv_settings_open_only);
                        builder.addText(openOnly);
                        builder.addHeader(R.string.cv_settings_mode);
                        // Schedule controls sit in their own layout so the mode choice can show or
                        // hide them as a group.
                        LinearLayout scheduleLayout = new LinearLayout(activity);
                        scheduleLayout.setOrientation(1);
                        // Index 1 is selected when the mode is "schedule", otherwise 0
                        // (continuous).
                        builder.addChoice(RecordingSettingsUi.stringList(activity, R.string.cv_settings_mode_continuous,
                                        R.string.cv_settings_mode_schedule),
                                ObjectChecks.areEqual(((RecordingSettings) settings.value).mode, "schedule") ? 1 : 0,
                                new SettingChangeListener(settings, scheduleLayout, onChange, (byte) 0));
                        String[] shortWeekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
                        // Days 0 to 6 give seven chip labels.
                        IntSequence dayIndices = new IntSpan(0, 6, 1);
                        ArrayList dayLabels = new ArrayList<>(IterableUtils.collectionSizeOrDefault(dayIndices));
                        Iterator iterator = dayIndices.iterator();
                        while (true) {
                            IntSpanIterator dayIterator = (IntSpanIterator) iterator;
                            boolean hasNext = dayIterator.hasNext;
                            String label = null;
                            String text = "";
                            if (!hasNext) {
                                break;
                            }
                            int day = dayIterator.nextInt();
                            // getShortWeekdays() is indexed from 1
                            int index = day + 1;
                            // An index outside the array or a null entry yields an empty label.
                            // Day 0 maps to index 1, which is Calendar.SUNDAY in
                            // DateFormatSymbols.
                            if (index >= 0 && index < shortWeekdays.length) {
                                label = shortWeekdays[index];
                            }
                            if (label != null) {
                                text = label;
                            }
                            dayLabels.add(text);
                        }
                        DayChipStyle chipStyle = new DayChipStyle((byte) 0);
                        Set selectedDays = SetUtils.toSet(((RecordingSettings) settings.value).schedule.days);
                        DaySelectionListener onDaysChanged = new DaySelectionListener(settings, onChange, (byte) 0);
                        DayPickerView dayPicker = new DayPickerView(activity, dayLabels, -1, chipStyle, true,
                                selectedDays, onDaysChanged);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        // The 10 dp margin is converted by screen density; for example, density
                        // 2.0 gives 20 px.
                        params.topMargin = (int) (10.0F * activity.getResources().getDisplayMetrics().density);
                        scheduleLayout.addView(dayPicker, params);
                        RecordingSettingsUi.addTimeRow(activity, scheduleLayout, settings, onChange, true);
                        RecordingSettingsUi.addTimeRow(activity, scheduleLayout, settings, onChange, false);
                        // The initial visibility follows the mode: 0 is VISIBLE for "schedule",
                        // and 8 is GONE for anything else.
                        scheduleLayout.setVisibility(
                                ObjectChecks.areEqual(((RecordingSettings) settings.value).mode, "schedule") ? 0 : 8);
                        content.addView(scheduleLayout);
                        builder.addHeader(R.string.cv_settings_motion);
                        String motionOnly = activity.getString(R.string.cv_settings_motion_only);
                        builder.addSwitch(motionOnly, ((RecordingSettings) settings.value).motionOnly,
                                new SettingToggleListener(settings, onChange, (byte) 0));
                        String motionDesc = activity.getString(R.string.cv_settings_motion_desc);
                        builder.addText(motionDesc);
                        String sensitivity = activity.getString(R.string.cv_settings_sensitivity);
                        builder.addText(sensitivity);
                        List sensitivityKeys = CollectionHelpersKt.listOf(new String[]{"low", "normal", "high"});
                        ArrayList sensitivityLabels = RecordingSettingsUi.stringList(activity, R.string.cv_sensitivity_low,
                                R.string.cv_sensitivity_normal, R.string.cv_sensitivity_high);
                        // Key order must match label order. An unknown or null sensitivity falls
                        // back to index 0, which is "low".
                        int sensitivityIndex = sensitivityKeys.indexOf(((RecordingSettings) settings.value).sensitivity);
                        builder.addChoice(sensitivityLabels, sensitivityIndex < 0 ? 0 : sensitivityIndex,
                                new SettingChangeListener(settings, sensitivityKeys, onChange, (byte) 1));
                        String motionNotify = activity.getString(R.string.cv_settings_motion_notify);
                        builder.addSwitch(motionNotify, ((RecordingSettings) settings.value).motionNotify,
                                new SettingToggleListener(settings, onChange, (byte) 1));
                        builder.addHeader(R.string.cv_settings_quality);
                        // The box is filled only after the hint view exists, so the quality
                        // listener reaches the updater through it.
                        ValueBox qualityHintUpdater = new ValueBox();
                        ArrayList qualityLabels = RecordingSettingsUi.stringList(activity, R.string.cv_rq_high,
                                R.string.cv_rq_normal, R.string.cv_rq_low, R.string.cv_rq_lowest);
                        // The label order must match RecordingQuality.options. An unknown quality
                        // selects the first entry.
                        int qualityIndex = RecordingQuality.options.indexOf(((RecordingSettings) settings.value).quality);
                        builder.addChoice(qualityLabels, qualityIndex < 0 ? 0 : qualityIndex,
                                new SettingChangeListener(settings, qualityHintUpdater, onChange, (byte) 2));
                        TextView qualityHint = builder.addText("");
                        DispatchTask updateHint = new DispatchTask(qualityHint, activity, settings, (byte) 1);
                        qualityHintUpdater.value = updateHint;
                        // Run the updater once so the hint shows the current quality before any
                        // change.
                        updateHint.run();
                        builder.addHeader(R.string.cv_settings_cap);
                        String capTitle = activity.getString(R.string.cv_settings_cap);
                        // The cap is shown as whole text, for example "5 GB".
                        String capValue = ((RecordingSettings) settings.value).capGb + " GB";
                        SettingChangeListener onCapClick = new SettingChangeListener(activity, settings, onChange);
                        ViewPair capRow = SettingsRows.valueRow((Context) builder.context, capTitle, capValue, onCapClick);
                        LinearLayout capLayout = (LinearLayout) capRow.first;
                        TextView capValueView = (TextView) capRow.second;
                        content.addView(capLayout);
                        String capDesc = activity.getString(R.string.cv_settings_cap_desc);
                        builder.addText(capDesc);
                        String done = activity.getString(R.string.cv_settings_done);
                        builder.addButton(null, done, false, new DialogButtonAction((byte) 0));
                        ((Dialog) builder.dialog).show();
                        return;
                    }
                    return;
                }
            default:
                {
                    DisplayActivity activity = owner.holder.activity;
                    // The close flag is set before finish() starts closing the activity.
                    activity.closeRequested = true;
                    activity.finish();
                    return;
                }
        }
    }
}
