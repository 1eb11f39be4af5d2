/*
 * Handles taps on the camera panel controls. The action byte picks a branch that works either on
 * the owning CameraViewLink or on the activity's camera recorder. Actions 1 and 4 to 7 read
 * owner.holder.activity.cameraRecorder and do nothing when it is null. The device and quality
 * menus do nothing while owner.state is null. The settings sheet keeps one working
 * RecordingSettings in a shared ValueBox: each control replaces it with an altered copy and passes
 * that copy at once to the same change handler, so later controls build on earlier edits.
 */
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
import java.util.Objects;
import java.util.Set;

import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.camera.CameraRecordingsActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewDevice;
import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.CameraViewState;

import org.webrtc.EglRenderer;

/**
 * One listener per camera panel control. The action byte selects the behaviour: 0 panel toggle, 1
 * recording/talkback, 2 device menu, 3 quality menu, 4 frame listener, 5 manual recording, 6
 * recordings list, 7 settings dialog, anything else closes the activity. Action 1 turns talkback
 * on or off (CameraViewRecorder.requestRecording).
 */
public final class CameraControlClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so an instance runs the same branch of onClick on every tap.
     */
    public final byte action;
    /**
     * Every branch reads this link, and the menu lambdas below capture it as well.
     */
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
                    // The flag is flipped before refresh and refreshLayout run, so both of them
                    // see the new value.
                    owner.panelOpen ^= true;
                    owner.refresh();
                    DisplayActivity activity = owner.holder.activity;
                    activity.refreshLayout();
                    return;
                }
            case 1:
                {
                    ActivityHolder holder = owner.holder;
                    // When owner.talkbackEnabled is true the tap requests false. Otherwise it
                    // requests true, but only when the recorder's viewState reports talkback.
                    boolean wantRecording = owner.talkbackEnabled;
                    CameraViewRecorder recorder = holder.activity.cameraRecorder;
                    // A missing or released recorder makes the tap do nothing.
                    if (recorder != null && !recorder.released) {
                        if (wantRecording) {
                            recorder.requestRecording(false);
                        } else {
                            CameraViewState viewState = recorder.viewState;
                            if (viewState != null && viewState.getTalkback()) {
                                // A result of 0 is PackageManager.PERMISSION_GRANTED, so when the
                                // microphone is already allowed the request goes out at once.
                                if (ContextCompat.checkSelfPermission(recorder.activity, "android.permission.RECORD_AUDIO") == 0) {
                                    recorder.requestRecording(true);
                                } else {
                                    // Ask for the microphone first and resume talkback once granted
                                    DisplayBridge host = recorder.bridge;
                                    CameraViewEventHandler callback = new CameraViewEventHandler(recorder, (byte) 0);
                                    DisplayActivity activity = host.activity;
                                    activity.pendingPermissionCallback = callback;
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
                        // One option is added per device. The entry whose id equals the selected
                        // id is checked, and picking an entry passes its id to selectCamera.
                        // Objects.equals copes with a null id on either side.
                        PopupMenuBuilder menu = new PopupMenuBuilder(owner.context);
                        for (CameraViewDevice device : state.getDevices()) {
                            menu.addOption(device.getLabel(),
                                    Objects.equals(device.getId(), state.getSelected()),
                                    () -> {
                                        owner.selectCamera(device.getId());
                                        return Unit.INSTANCE;
                                    });
                        }
                        menu.show(view);
                    }
                    return;
                }
            case 3:
                {
                    CameraViewState state = owner.state;
                    if (state != null) {
                        // A null quality is compared as "auto" when the checked option is chosen.
                        String quality = state.getQuality();
                        if (quality == null) {
                            quality = "auto";
                        }
                        PopupMenuBuilder menu = new PopupMenuBuilder(owner.context);
                        for (String option : CameraViewProtocol.INSTANCE.getQUALITIES()) {
                            menu.addOption(owner.qualityLabel(option),
                                    Objects.equals(option, quality),
                                    () -> {
                                        owner.selectQuality(option);
                                        return Unit.INSTANCE;
                                    });
                        }
                        // The frame size is added below a divider only when both sides are
                        // positive; for example, width 1280 and height 720 show "1280×720".
                        if (state.getWidth() > 0 && state.getHeight() > 0) {
                            menu.addDivider();
                            String size = state.getWidth() + "\u00d7" + state.getHeight();
                            TextView sizeView = ColorUtils.createTextViewWithDefaults(menu.context, 13.0F, -2130706433, 8);
                            sizeView.setText(size);
                            int left = ColorUtils.dpToPixels(sizeView.getContext(), 44);
                            int top = ColorUtils.dpToPixels(sizeView.getContext(), 6);
                            int right = ColorUtils.dpToPixels(sizeView.getContext(), 16);
                            sizeView.setPadding(left, top, right, ColorUtils.dpToPixels(sizeView.getContext(), 8));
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
                        // The next rendered frame, as a bitmap, is saved as a snapshot (TaskRunnable
                        // kind 4) on the recorder's executor.
                        EglRenderer.FrameListener snapshot = bitmap -> recorder.executor.execute(new TaskRunnable(recorder, bitmap, (byte) 4));
                        // Scale 1.0F asks for the frame at the rendered size. The bitmap is handed
                        // to the recorder's executor instead of being processed inside the
                        // callback.
                        recorder.renderer.addFrameListener(snapshot, 1.0F);
                    }
                    return;
                }
            case 5:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        // Manual recording turns on only when it is off and no schedule is active.
                        // Turning it off during an active schedule also sets scheduledStarted, so
                        // the scheduled recording stops too.
                        boolean manual = !recorder.manualRecording && !recorder.isScheduledNow();
                        // Example: manual off with no schedule gives true, and manual on gives
                        // false. While a schedule is active the result is false whatever the old
                        // value was.
                        recorder.manualRecording = manual;
                        if (!manual && recorder.isScheduledNow()) {
                            recorder.scheduledStarted = true;
                        }
                        // Runs after both flags are set, so it sees their final combination.
                        recorder.updateRecordingState();
                    }
                    return;
                }
            case 6:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        // The recordings screen starts from the recorder's activity, with the
                        // recorder's machineId as the "device" extra.
                        Context context = recorder.activity;
                        String deviceId = recorder.machineId;
                        Intent intent = new Intent(context, CameraRecordingsActivity.class).putExtra("device", deviceId);
                        context.startActivity(intent);
                    }
                    return;
                }
            case 7:
                {
                    CameraViewRecorder recorder = owner.holder.activity.cameraRecorder;
                    if (recorder != null) {
                        // settings.value starts as recorder.state. Each control below reads its
                        // initial value from the box and writes its edit back through a copy
                        // before it calls onChange (handler kind 4).
                        DisplayActivity activity = recorder.activity;
                        RecordingSettings current = recorder.state;
                        CameraViewEventHandler onChange = new CameraViewEventHandler(recorder, (byte) 4);
                        ValueBox settings = new ValueBox();
                        settings.value = current;
                        UiHelper builder = new UiHelper(activity, (byte) 1);
                        // Rows that the builder's own add methods don't create are added straight
                        // to this container: the schedule block and the storage row.
                        ViewGroup content = (LinearLayout) builder.container;
                        String title = activity.getString(R.string.cv_settings_title);
                        builder.addTitle(title);
                        String openOnly = activity.getString(R.string.cv_settings_open_only);
                        builder.addSubheader(openOnly);
                        builder.addHeader(R.string.cv_settings_mode);
                        // Holds the day picker and the two settings rows. It is shown with 0
                        // (View.VISIBLE) only in schedule mode, and hidden with 8 (View.GONE)
                        // otherwise.
                        LinearLayout scheduleLayout = new LinearLayout(activity);
                        scheduleLayout.setOrientation(1);
                        // Option 0 is continuous and option 1 is schedule, so any mode other than
                        // "schedule" selects continuous.
                        builder.addOptionList(stringList(activity, R.string.cv_settings_mode_continuous,
                                        R.string.cv_settings_mode_schedule),
                                Objects.equals(((RecordingSettings) settings.value).mode, "schedule") ? 1 : 0,
                                index -> {
                                    // Picking an option writes the mode, shows or hides the
                                    // schedule block to match, and then reports the new settings.
                                    String mode = (Integer) index == 1 ? "schedule" : "continuous";
                                    settings.value = RecordingSettings.copy((RecordingSettings) settings.value, mode, null, 0, null, false, null, false, 126);
                                    scheduleLayout.setVisibility((Integer) index == 1 ? 0 : 8);
                                    onChange.invoke(settings.value);
                                    return Unit.INSTANCE;
                                });
                        // Day 0 reads index 1, which is Sunday in DateFormatSymbols, and day 6
                        // reads index 7, Saturday. A null or out-of-range entry becomes an empty
                        // label, so the list always has seven items.
                        String[] shortWeekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
                        ArrayList dayLabels = new ArrayList<>(7);
                        for (int day = 0; day <= 6; day++) {
                            String label = null;
                            String text = "";
                            // getShortWeekdays() is indexed from 1
                            int index = day + 1;
                            if (index >= 0 && index < shortWeekdays.length) {
                                label = shortWeekdays[index];
                            }
                            if (label != null) {
                                text = label;
                            }
                            dayLabels.add(text);
                        }
                        // The days already in the schedule decide which picker days start
                        // selected.
                        Set selectedDays = CollectionsKt.toSet(((RecordingSettings) settings.value).schedule.days);
                        // ActionDispatcher kind 0 turns one day on or off in the schedule.
                        ActionDispatcher onDaysChanged = new ActionDispatcher(settings, onChange, (byte) 0);
                        DayPickerView dayPicker = new DayPickerView(activity, dayLabels, selectedDays, onDaysChanged);
                        // The picker gets full width (-1, MATCH_PARENT) and wrapped height (-2,
                        // WRAP_CONTENT). Its 10dp top margin is scaled by the screen density, for
                        // example 25px at density 2.5.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        params.topMargin = (int) (10.0F * activity.getResources().getDisplayMetrics().density);
                        scheduleLayout.addView(dayPicker, params);
                        // The true and false calls add two rows that share the same settings box
                        // and change handler.
                        ViewStyleUtils.addSettingsRow(activity, scheduleLayout, settings, onChange, true);
                        ViewStyleUtils.addSettingsRow(activity, scheduleLayout, settings, onChange, false);
                        // The starting visibility comes from the stored mode, using the same rule
                        // the mode option applies on change.
                        scheduleLayout.setVisibility(
                                Objects.equals(((RecordingSettings) settings.value).mode, "schedule") ? 0 : 8);
                        content.addView(scheduleLayout);
                        builder.addHeader(R.string.cv_settings_motion);
                        String motionOnly = activity.getString(R.string.cv_settings_motion_only);
                        builder.addSwitchRow(motionOnly, ((RecordingSettings) settings.value).motionOnly,
                                checked -> {
                                    // The switch writes only motionOnly and then reports the new
                                    // settings.
                                    settings.value = RecordingSettings.copy((RecordingSettings) settings.value, null, null, 0, null, (Boolean) checked, null, false, 111);
                                    onChange.invoke(settings.value);
                                    return Unit.INSTANCE;
                                });
                        String motionDesc = activity.getString(R.string.cv_settings_motion_desc);
                        builder.addSubheader(motionDesc);
                        String sensitivity = activity.getString(R.string.cv_settings_sensitivity);
                        builder.addSubheader(sensitivity);
                        List sensitivityKeys = CollectionsKt.listOf(new String[]{"low", "normal", "high"});
                        ArrayList sensitivityLabels = stringList(activity, R.string.cv_sensitivity_low,
                                R.string.cv_sensitivity_normal, R.string.cv_sensitivity_high);
                        // An unknown sensitivity (indexOf gives -1) selects the first entry,
                        // "low". Picking an option stores the key at the same index, so index 2
                        // stores "high".
                        int sensitivityIndex = sensitivityKeys.indexOf(((RecordingSettings) settings.value).motionSensitivity);
                        builder.addOptionList(sensitivityLabels, sensitivityIndex < 0 ? 0 : sensitivityIndex,
                                index -> {
                                    settings.value = RecordingSettings.copy((RecordingSettings) settings.value, null, null, 0, null, false, (String) sensitivityKeys.get((Integer) index), false, 95);
                                    onChange.invoke(settings.value);
                                    return Unit.INSTANCE;
                                });
                        String motionNotify = activity.getString(R.string.cv_settings_motion_notify);
                        builder.addSwitchRow(motionNotify, ((RecordingSettings) settings.value).motionNotify,
                                checked -> {
                                    // The switch writes only motionNotify and then reports the new
                                    // settings.
                                    settings.value = RecordingSettings.copy((RecordingSettings) settings.value, null, null, 0, null, false, null, (Boolean) checked, 63);
                                    onChange.invoke(settings.value);
                                    return Unit.INSTANCE;
                                });
                        builder.addHeader(R.string.cv_settings_quality);
                        // Holds the hint refresher, which is created only after the hint text view
                        // is added below. The quality callback looks it up when an option is
                        // picked, and by then the box is filled.
                        ValueBox qualityHintUpdater = new ValueBox();
                        ArrayList qualityLabels = stringList(activity, R.string.cv_rq_high,
                                R.string.cv_rq_normal, R.string.cv_rq_low, R.string.cv_rq_lowest);
                        // The label order must match MediaFiles.qualities. An unknown quality
                        // selects the first entry.
                        int qualityIndex = MediaFiles.qualities.indexOf(((RecordingSettings) settings.value).quality);
                        builder.addOptionList(qualityLabels, qualityIndex < 0 ? 0 : qualityIndex,
                                index -> {
                                    // The quality is stored before the hint runs, so the hint
                                    // reads the new value; only then is the change reported.
                                    settings.value = RecordingSettings.copy((RecordingSettings) settings.value, null, null, 0, (String) MediaFiles.qualities.get((Integer) index), false, null, false, 119);
                                    ((Runnable) qualityHintUpdater.value).run();
                                    onChange.invoke(settings.value);
                                    return Unit.INSTANCE;
                                });
                        TextView qualityHint = builder.addSubheader("");
                        // The hint tells how much storage an hour of the chosen quality takes.
                        Runnable updateHint = () -> {
                            QualityPreset preset = MediaFiles.qualityPreset(((RecordingSettings) settings.value).quality);
                            // Computes bitrate × 3600 / 8 / 10^9, which is gigabytes per hour for
                            // a bitrate in bits per second. A bitrate of 2,000,000 gives 7.2e9 / 8
                            // / 1e9, shown as "0.9".
                            String perHour = String.format(Locale.getDefault(), "%.1f", preset.bitrate * 3600.0 / 8.0 / 1.0e9);
                            qualityHint.setText(activity.getString(R.string.cv_quality_hint, perHour));
                        };
                        qualityHintUpdater.value = updateHint;
                        // Runs once now, so the hint shows the starting quality before any change
                        // is made.
                        updateHint.run();
                        builder.addHeader(R.string.cv_settings_cap);
                        String capTitle = activity.getString(R.string.cv_settings_cap);
                        // Shows the current cap as a number followed by " GB", for example "32 GB"
                        // when capGb is 32.
                        String capValue = ((RecordingSettings) settings.value).capGb + " GB";
                        // A tap on the row lists the storage limits; the chosen one is shown in the
                        // row's value text.
                        Function1<Object, Object> onCapClick = valueView -> {
                            PopupMenuBuilder menu = new PopupMenuBuilder(activity);
                            for (Object cap : MediaFiles.capOptions) {
                                int gb = (Integer) cap;
                                // The entry equal to the current cap is checked. Picking an entry
                                // stores the new cap, rewrites the row's value text and reports
                                // the change.
                                menu.addOption(gb + " GB", gb == ((RecordingSettings) settings.value).capGb, () -> {
                                    settings.value = RecordingSettings.copy((RecordingSettings) settings.value, null, null, gb, null, false, null, false, 123);
                                    ((TextView) valueView).setText(gb + " GB");
                                    onChange.invoke(settings.value);
                                    return Unit.INSTANCE;
                                });
                            }
                            menu.show((View) valueView);
                            return Unit.INSTANCE;
                        };
                        // Only the first item of the returned pair, the row layout, is added here.
                        // onCapClick receives a view that it treats as the value text and anchors
                        // its menu on.
                        Pair capRow = ViewStyleUtils.createClickableRow((Context) builder.context, capTitle, capValue, onCapClick);
                        LinearLayout capLayout = (LinearLayout) capRow.getFirst();
                        content.addView(capLayout);
                        String capDesc = activity.getString(R.string.cv_settings_cap_desc);
                        builder.addSubheader(capDesc);
                        String done = activity.getString(R.string.cv_settings_done);
                        // Done only closes the sheet; every change was applied as it was made.
                        builder.addButtonRow(null, done, false, () -> Unit.INSTANCE);
                        ((Dialog) builder.delegate).show();
                        return;
                    }
                    return;
                }
            default:
                {
                    DisplayActivity activity = owner.holder.activity;
                    // The flag is set before finish() is called.
                    activity.closeRequested = true;
                    activity.finish();
                    return;
                }
        }
    }

    /** The strings of the given resources, in order. */
    private static ArrayList<String> stringList(Context context, int... ids) {
        // Sized to the number of ids, so a call with no ids returns an empty list.
        ArrayList<String> list = new ArrayList<>(ids.length);
        for (int id : ids) {
            list.add(context.getString(id));
        }
        return list;
    }
}
