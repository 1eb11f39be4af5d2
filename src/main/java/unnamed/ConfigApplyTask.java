/*
 * Applies a received ConfigMessage to a DisplayActivity, and the type byte chosen at construction
 * decides what is done. Type 1 turns hardware input forwarding on or off, then works on the local
 * display. It builds the side rail, mouse-mode label and control button once, and it refreshes the
 * monitor tabs and the info text on each run. It then sets the refresh rate. Type 0 and every
 * other value only call hidePendingSwitchOverlay with the config's width and height. As a Runnable
 * it reads and writes the activity's fields and views directly, so it has to run on the activity's
 * UI thread, as Android requires for view changes.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;

public final class ConfigApplyTask implements Runnable {
    /**
     * Selects the branch in run: 1 applies the whole config, and any other value only hides the
     * pending switch overlay. The two-argument constructor sets 0.
     */
    public final byte type;

    public final DisplayActivity activity;
    public final ConfigMessage config;

    @Override
    public final void run() {
        byte b = this.type;
        var config = this.config;
        DisplayActivity displayActivity = this.activity;
        switch (b) {
            case 0: {
                int i = DisplayActivity.REQUEST_CODE;
                // Only type 0 tolerates a null config; types 2, 3 and other values dereference it
                // directly.
                if (config != null) {
                    DisplayActivity.hidePendingSwitchOverlay(displayActivity, config.getWidth(), config.getHeight(), 4);
                }
                return;
            }
            case 1: {
                int i = DisplayActivity.REQUEST_CODE;
                DisplayActivity displayActivity2 = displayActivity;
                ConfigMessage configMessage = config;

                // Remote, webcam and host modes never get local hardware input, whatever the
                // config says.
                boolean isRemote = displayActivity2.isRemoteMode() || displayActivity2.isWebcamMode() || displayActivity2.isHostMode();
                // Input is forwarded only when the user setting, the config's hardware-input flag
                // and its video flag are all on, and the mode is exactly "extend" or "mirror"; any
                // other mode string turns it off.
                boolean shouldActivateHid = !isRemote &&
                        (displayActivity2.forwardInputEnabled && configMessage.getHardwareInput() && configMessage.getVideoEnabled()
                            && (Intrinsics.areEqual(configMessage.getMode(), "extend") || Intrinsics.areEqual(configMessage.getMode(), "mirror")));

                if (shouldActivateHid) {
                    HardwareInput hardwareInput = displayActivity2.hardwareInput;
                    // The HardwareInput is built lazily on the first activation and then kept on
                    // the activity, so later configs reuse the same instance and its state.
                    if (hardwareInput == null) {
                        hardwareInput = new HardwareInput(
                            new ActionHandler(displayActivity2, (byte) 18),
                            new ActionHandler(displayActivity2, (byte) 19)
                        );
                        displayActivity2.hardwareInput = hardwareInput;
                    }
                    // pendingReset is read and cleared together, so a requested reset is applied
                    // to the input state at most once, on the next activation.
                    var pendingReset = displayActivity2.pendingReset;
                    boolean wasPending = pendingReset.value;
                    pendingReset.value = false;
                    if (wasPending) {
                        // Clear the input state tracked before the reset was requested.
                        var state = hardwareInput.state;
                        var position = state.position;
                        position.x = 0;
                        position.y = 0;
                        state.previous = null;
                        state.current = null;
                        state.deltaX = 0.0f;
                        state.deltaY = 0.0f;
                    }
                    displayActivity2.hardwareInputActive = true;
                    displayActivity2.resetPointerIcons();
                } else {
                    // When input should be off, an existing HardwareInput is released but left on
                    // the activity, so a later activation reuses it instead of building a new one;
                    // both branches set hardwareInputActive before calling resetPointerIcons.
                    HardwareInput hardwareInput2 = displayActivity2.hardwareInput;
                    if (hardwareInput2 != null) {
                        hardwareInput2.release();
                    }
                    displayActivity2.hardwareInputActive = false;
                    displayActivity2.resetPointerIcons();
                }

                // The layout work below happens only in local display mode, while the refresh rate
                // at the end is applied in every mode.
                if (displayActivity2.isLocalDisplayMode()) {
                    // touchInputMode is copied from the config only while no mouse-mode label
                    // exists; once the label is built below, later configs leave touchInputMode
                    // unchanged.
                    if (displayActivity2.mouseModeLabel == null) {
                        displayActivity2.touchInputMode = configMessage.getTouchInputMode();
                    }

                    var binding = displayActivity2.binding;
                    // Every binding read goes through this null check, which calls
                    // throwUninitializedPropertyAccessException with the name "binding" before the
                    // view work goes on.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        return;
                    }

                    // The "remote-rail" tag marks the rail as already built, so this block runs
                    // once per rail; without the check every config would restyle it again and add
                    // another mouse-mode label.
                    if (!Intrinsics.areEqual(binding.railContainer.getTag(), "remote-rail")) {
                        var binding2 = displayActivity2.binding;
                        if (binding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        binding2.railContainer.setTag("remote-rail");
                        // The rail is 64 dp wide in camera mode and 232 dp otherwise; the pixel
                        // value is kept in dpToPx because the camera-mode overlay button margin
                        // below reuses it.
                        int railWidth = displayActivity2.isCameraMode() ? 64 : 232;
                        int dpToPx = displayActivity2.dpToPx(railWidth);

                        var binding3 = displayActivity2.binding;
                        if (binding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        ViewGroup.LayoutParams layoutParams = binding3.railContainer.getLayoutParams();

                        // The cast assumes the rail sits in a FrameLayout, and another parent type
                        // throws ClassCastException. Height -1 is MATCH_PARENT and gravity 8388613
                        // is Gravity.END, pinning the rail to the end edge.
                        var lp = (FrameLayout.LayoutParams) layoutParams;
                        lp.width = dpToPx;
                        lp.height = -1;
                        lp.gravity = 8388613;
                        binding3.railContainer.setLayoutParams(lp);

                        var binding4 = displayActivity2.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        binding4.railContainer.setOrientation(LinearLayout.VERTICAL);
                        binding4 = displayActivity2.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        // Gravity 1 is CENTER_HORIZONTAL, centring the rail's children across its
                        // width.
                        binding4.railContainer.setGravity(1);
                        binding4 = displayActivity2.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        // The top padding is 10 dp in camera mode and 68 dp otherwise; the sides
                        // get 6 dp and the bottom 10 dp.
                        binding4.railContainer.setPadding(
                            displayActivity2.dpToPx(6),
                            displayActivity2.dpToPx(displayActivity2.isCameraMode() ? 10 : 68),
                            displayActivity2.dpToPx(6),
                            displayActivity2.dpToPx(10)
                        );
                        binding4 = displayActivity2.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        binding4.railContainer.setBackgroundColor(Color.rgb(12, 12, 14));

                        binding4 = displayActivity2.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        layoutParams = binding4.topRow.getLayoutParams();

                        // topRow must be inside a LinearLayout for this cast; weight 0 with a 52
                        // dp height gives it a fixed height instead of a share of the free space.
                        var p2lp = (LinearLayout.LayoutParams) layoutParams;
                        p2lp.width = -1;
                        p2lp.height = displayActivity2.dpToPx(52);
                        p2lp.weight = 0.0f;
                        binding4.topRow.setLayoutParams(p2lp);

                        var binding5 = displayActivity2.binding;
                        if (binding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        // The spacer gets the same 52 dp height as topRow.
                        var lp3 = binding5.topSpacer.getLayoutParams();
                        lp3.width = -1;
                        lp3.height = displayActivity2.dpToPx(52);
                        binding5.topSpacer.setLayoutParams(lp3);

                        binding5 = displayActivity2.binding;
                        if (binding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        var p4lp = binding5.infoRow.getLayoutParams();
                        // infoRow likewise needs LinearLayout params: full width, 36 dp tall, 12
                        // dp below the view above it.
                        var linearLp = (LinearLayout.LayoutParams) p4lp;
                        linearLp.width = -1;
                        linearLp.height = displayActivity2.dpToPx(36);
                        linearLp.topMargin = displayActivity2.dpToPx(12);
                        binding5.infoRow.setLayoutParams(linearLp);

                        binding5 = displayActivity2.binding;
                        if (binding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        binding5.infoRow.setPadding(
                            displayActivity2.dpToPx(10),
                            displayActivity2.dpToPx(8),
                            displayActivity2.dpToPx(10),
                            displayActivity2.dpToPx(6)
                        );
                        binding5 = displayActivity2.binding;
                        if (binding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        binding5.infoDivider.setVisibility(View.GONE);

                        binding5 = displayActivity2.binding;
                        if (binding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        // infoRow becomes a clickable, focusable control with a content
                        // description and the theme's borderless ripple as foreground; no click
                        // listener is set on it here.
                        View infoRow = binding5.infoRow;
                        infoRow.setClickable(true);
                        infoRow.setFocusable(true);
                        infoRow.setContentDescription(displayActivity2.getString(R.string.remote_connection_info));

                        // resolveAttribute with resolveRefs true puts the drawable's resource id
                        // in resourceId, which getDrawable then loads.
                        TypedValue outValue = new TypedValue();
                        displayActivity2.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                        infoRow.setForeground(displayActivity2.getDrawable(outValue.resourceId));

                        // The mouse-mode label has centred white 11 sp text (gravity 17 is
                        // CENTER), is at least 52 dp tall and uses the same borderless ripple as
                        // background.
                        TextView mouseModeLabel = new TextView(displayActivity2);
                        mouseModeLabel.setGravity(17);
                        mouseModeLabel.setTextColor(Color.WHITE);
                        mouseModeLabel.setTextSize(11.0f);
                        mouseModeLabel.setMinHeight(displayActivity2.dpToPx(52));
                        mouseModeLabel.setClickable(true);
                        mouseModeLabel.setFocusable(true);

                        TypedValue value = new TypedValue();
                        displayActivity2.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
                        mouseModeLabel.setBackground(displayActivity2.getDrawable(value.resourceId));
                        mouseModeLabel.setOnClickListener(new ButtonClickListener(displayActivity2, (byte) 1));

                        // The field is assigned before updateMouseModeLabel is called, and the
                        // same field is read back below when the label is added to the rail.
                        displayActivity2.mouseModeLabel = mouseModeLabel;
                        displayActivity2.updateMouseModeLabel();

                        var binding6 = displayActivity2.binding;
                        if (binding6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        var mouseLabel = displayActivity2.mouseModeLabel;
                        // The label fills the rail width at a fixed 52 dp height with 8 dp above
                        // it, and is appended after the rail's existing children.
                        var linearLp2 = new LinearLayout.LayoutParams(-1, displayActivity2.dpToPx(52));
                        linearLp2.topMargin = displayActivity2.dpToPx(8);
                        binding6.railContainer.addView(mouseLabel, linearLp2);

                        // Camera mode lays out the existing display controls again and gets no
                        // control-center button; in other modes the button is created only once,
                        // guarded by the null field.
                        if (displayActivity2.isCameraMode()) {
                            displayActivity2.layoutDisplayControls();
                        } else if (displayActivity2.controlCenterButton == null) {
                            TextView ccBtn = new TextView(displayActivity2);
                            ccBtn.setText("☰");
                            ccBtn.setTextSize(22.0f);
                            ccBtn.setTextColor(Color.WHITE);
                            ccBtn.setGravity(17);
                            ccBtn.setContentDescription(displayActivity2.getString(R.string.remote_control_center));
                            // setElevation takes pixels, so the 24 dp value goes through dpToPx
                            // like the other sizes.
                            ccBtn.setElevation(displayActivity2.dpToPx(24));

                            // Rounded 12 dp dark fill with a 1 dp lighter stroke.
                            var bgDrawable = new GradientDrawable();
                            bgDrawable.setCornerRadius(displayActivity2.dpToPx(12));
                            bgDrawable.setColor(Color.rgb(38, 38, 42));
                            bgDrawable.setStroke(displayActivity2.dpToPx(1), Color.rgb(86, 87, 94));
                            ccBtn.setBackground(bgDrawable);
                            ccBtn.setOnClickListener(new ButtonClickListener(displayActivity2, (byte) 3));

                            displayActivity2.controlCenterButton = ccBtn;
                            var binding7 = displayActivity2.binding;
                            if (binding7 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                return;
                            }
                            ccBtn = displayActivity2.controlCenterButton;
                            int side = displayActivity2.dpToPx(48);
                            // A 48 dp square at gravity 8388661, which is TOP|END, with 10 dp
                            // margins from the top and end of overlayContainer.
                            var lp5 = new FrameLayout.LayoutParams(side, side, 8388661);
                            lp5.topMargin = displayActivity2.dpToPx(10);
                            lp5.setMarginEnd(displayActivity2.dpToPx(10));
                            binding7.overlayContainer.addView(ccBtn, lp5);
                        }

                        var binding8 = displayActivity2.binding;
                        if (binding8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            return;
                        }
                        var overlayBtn = binding8.overlayButton;
                        var layoutParams2 = overlayBtn.getLayoutParams();

                        // overlayButton also needs FrameLayout params. Its end margin is 12 dp,
                        // plus the rail width in camera mode: with the 64 dp rail that is about 76
                        // dp from the end, so the button sits beside the rail instead of under it.
                        var overlayLp = (FrameLayout.LayoutParams) layoutParams2;
                        overlayLp.topMargin = displayActivity2.dpToPx(12);
                        int endMargin = displayActivity2.dpToPx(12);
                        overlayLp.setMarginEnd(endMargin + (displayActivity2.isCameraMode() ? dpToPx : 0));
                        overlayBtn.setLayoutParams(overlayLp);
                    }
                    var binding9 = displayActivity2.binding;
                    if (binding9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        return;
                    }
                    // This runs for every config, not just the first. Camera mode always shows the
                    // rail; otherwise it is VISIBLE (0) when keepRailVisible is set and GONE (8)
                    // when it is not.
                    binding9.railContainer.setVisibility(displayActivity2.isCameraMode() ? View.VISIBLE : (displayActivity2.keepRailVisible ? 0 : 8));

                    // A missing remote view and a null display list both become an empty list, so
                    // this step never leaves remoteDisplays null.
                    var remoteViewConfig = configMessage.getRemoteView();
                    List<RemoteDisplayInfo> newDisplays = null;
                    if (remoteViewConfig != null) {
                        newDisplays = remoteViewConfig.getDisplays();
                    }
                    if (newDisplays == null) {
                        newDisplays = EmptyList.INSTANCE;
                    }
                    displayActivity2.remoteDisplays = newDisplays;
                    List<RemoteDisplayInfo> list = newDisplays;

                    // With an empty list, the selection and the monitor tabs are left as they
                    // were.
                    if (!list.isEmpty()) {
                        List<String> currentIds = new ArrayList<>(CollectionUtils
                            .collectionSizeOrDefault(list));
                        Iterator<RemoteDisplayInfo> iterator2 = list.iterator();
                        while (iterator2.hasNext()) {
                            String newId = iterator2.next().getId();
                            currentIds.add(newId);
                        }

                        // A selected id not in the new list is replaced by the first display
                        // flagged primary, or by the first display when none is. For example, with
                        // A and B (primary) and "C" selected, B is chosen; with neither primary, A
                        // is chosen. A primary display with a null id also falls back to the
                        // first.
                        if (!currentIds.contains(displayActivity2.selectedDisplayId)) {
                            Iterator<RemoteDisplayInfo> iterator3 = list.iterator();
                            RemoteDisplayInfo primary = null;
                            while (iterator3.hasNext()) {
                                RemoteDisplayInfo candidate = iterator3.next();
                                if (candidate.getPrimary()) {
                                    primary = candidate;
                                    break;
                                }
                            }
                            String id = primary != null ? primary.getId() : null;
                            if (id == null) {
                                id = ((RemoteDisplayInfo) CollectionsUtils.firstOf(list)).getId();
                            }
                            displayActivity2.selectedDisplayId = id;
                        }
                        // Tabs are rebuilt from the whole list whenever a non-empty list arrives,
                        // even when the selection did not change.
                        displayActivity2.populateMonitorTabs(list);
                    }

                    var binding10 = displayActivity2.binding;
                    if (binding10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        return;
                    }
                    // The resolution reads like "1920 × 1080"; the codec is upper-cased with
                    // Locale.ROOT so the result does not change with the device language.
                    String resolution = configMessage.getWidth() + " × " + configMessage.getHeight();
                    String codec = configMessage.getVideoCodec().toUpperCase(Locale.ROOT);
                    // Each position in this array fills the matching argument of
                    // R.string.remote_info_format, so moving an entry moves it to another slot of
                    // the shown text; "-" fills the slots that get a dash.
                    Object[] objArr = {resolution, codec, "-", "-", "-", "WebRTC", "-", "-", "-", "-", "-", "Android MediaCodec"};
                    binding10.infoText.setText(displayActivity2.getString(R.string.remote_info_format, objArr));
                }

                // The frame rate is 0 in webcam mode or with video disabled, and the config's fps
                // otherwise; this runs for every type-1 config, whatever the mode.
                int fps = (!displayActivity2.isWebcamMode() && configMessage.getVideoEnabled()) ? configMessage.getFps() : 0;

                displayActivity2.applyRefreshRate(fps);
                return;
            }
            case 2: {
                DisplayActivity.hidePendingSwitchOverlay(displayActivity, config.getWidth(), config.getHeight(), 4);
                return;
            }
            case 3: {
                DisplayActivity.hidePendingSwitchOverlay(displayActivity, config.getWidth(), config.getHeight(), 4);
                return;
            }
            // Any type other than 0 to 3 also just hides the pending switch overlay.
            default: {
                DisplayActivity.hidePendingSwitchOverlay(displayActivity, config.getWidth(), config.getHeight(), 4);
                return;
            }
        }
    }

    /**
     * Lets the caller choose the branch; pass 1 to apply the whole config.
     */
    public ConfigApplyTask(DisplayActivity activity, ConfigMessage config, byte b) {
        this.type = b;
        this.activity = activity;
        this.config = config;
    }

    /**
     * Defaults the type to 0, the branch that only hides the pending switch overlay and skips even
     * that when config is null.
     */
    public ConfigApplyTask(DisplayActivity activity, ConfigMessage config) {
        this.type = (byte) 0;
        this.config = config;
        this.activity = activity;
    }
}
