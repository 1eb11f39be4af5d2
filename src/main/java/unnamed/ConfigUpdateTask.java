/*
 * Runs one reaction of DisplayActivity to a ConfigMessage, chosen by kind when the task is posted.
 * Kinds 0, 2, 3 and any value other than 1 end the switching overlay at the message's width and
 * height; kind 0 does so only when a message is present. Kind 1 works only in the fullscreen
 * layout. There, the first run on a rail view turns the rail into a side panel with a
 * connection-info button and, on phones, a floating control-center button. Every run then
 * refreshes rail visibility, the display list, the selected display and the summary text.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;
import net.obvolia.anydisplay.protocol.RemoteViewConfig;

public final class ConfigUpdateTask implements Runnable {
    /**
     * Selects the branch in run: 0 through 3 are spelled out, and any other value acts like 2 and
     * 3.
     */
    public final byte kind;
    public final ConfigMessage message;
    public final DisplayActivity activity;

    /**
     * Defaults kind to 0, the only branch that tolerates a null message.
     */
    public ConfigUpdateTask(DisplayActivity displayActivity, ConfigMessage configMessage) {
        this.kind = (byte) 0;
        this.activity = displayActivity;
        this.message = configMessage;
    }

    public ConfigUpdateTask(DisplayActivity displayActivity, ConfigMessage configMessage, byte kind) {
        this.kind = kind;
        this.activity = displayActivity;
        this.message = configMessage;
    }

    public final void run() {
        byte b = this.kind;
        ConfigMessage configMessage = this.message;
        DisplayActivity displayActivity = this.activity;
        switch (b) {
            case 0:
                if (configMessage != null) {
                    displayActivity.hideSwitchingOverlay(configMessage.getWidth(), configMessage.getHeight());
                }
                break;
            case 1:
                // Outside the fullscreen layout kind 1 does nothing.
                if (displayActivity.isFullscreenLayout()) {
                    // The message's touch input mode is taken only until the info view exists,
                    // that is on the run that builds the rail; later runs keep the activity's
                    // current mode.
                    if (displayActivity.remoteInfoView == null) {
                        displayActivity.touchInputMode = configMessage.getTouchInputMode();
                    }
                    // The rail's tag marks it as already converted, so the block below runs once
                    // per rail view and its views are not added twice.
                    if (!Intrinsics.areEqual(displayActivity.binding.rail.getTag(), "remote-rail")) {
                        displayActivity.binding.rail.setTag("remote-rail");
                        // The rail is 64 dp wide on tablets and 232 dp otherwise; the value is
                        // reused below for the status view's end margin.
                        int iDpToPx = displayActivity.dpToPx(displayActivity.isTabletLayout() ? 64 : 232);
                        View railView = displayActivity.binding.rail;
                        ViewGroup.LayoutParams layoutParams = railView.getLayoutParams();
                        // The cast requires the rail's parent to be a FrameLayout.
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
                        layoutParams2.width = iDpToPx;
                        layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams2.gravity = Gravity.END;
                        railView.setLayoutParams(layoutParams2);
                        // Orientation 1 is LinearLayout.VERTICAL, and gravity 1 is
                        // Gravity.CENTER_HORIZONTAL.
                        displayActivity.binding.rail.setOrientation(1);
                        displayActivity.binding.rail.setGravity(1);
                        // Top padding is 10 dp on tablets and 68 dp otherwise.
                        displayActivity.binding.rail.setPadding(displayActivity.dpToPx(6), displayActivity.dpToPx(displayActivity.isTabletLayout() ? 10 : 68), displayActivity.dpToPx(6), displayActivity.dpToPx(10));
                        displayActivity.binding.rail.setBackgroundColor(Color.rgb(12, 12, 14));
                        View topBarView = displayActivity.binding.topBar;
                        ViewGroup.LayoutParams layoutParams3 = topBarView.getLayoutParams();
                        // This cast and the one for the info row require both views to sit in a
                        // LinearLayout; -1 is MATCH_PARENT, and zero weight keeps the 52 dp height
                        // fixed.
                        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) layoutParams3;
                        layoutParams4.width = -1;
                        layoutParams4.height = displayActivity.dpToPx(52);
                        layoutParams4.weight = 0.0f;
                        topBarView.setLayoutParams(layoutParams4);
                        View headerView = displayActivity.binding.headerView;
                        ViewGroup.LayoutParams layoutParams5 = headerView.getLayoutParams();
                        layoutParams5.width = -1;
                        layoutParams5.height = displayActivity.dpToPx(52);
                        headerView.setLayoutParams(layoutParams5);
                        View infoRowView = displayActivity.binding.infoRow;
                        ViewGroup.LayoutParams layoutParams6 = infoRowView.getLayoutParams();
                        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) layoutParams6;
                        layoutParams7.width = -1;
                        layoutParams7.height = displayActivity.dpToPx(36);
                        layoutParams7.topMargin = displayActivity.dpToPx(12);
                        infoRowView.setLayoutParams(layoutParams7);
                        displayActivity.binding.infoRow.setPadding(displayActivity.dpToPx(10), displayActivity.dpToPx(8), displayActivity.dpToPx(10), displayActivity.dpToPx(6));
                        displayActivity.binding.hiddenLabel.setVisibility(View.GONE);
                        View infoRow = displayActivity.binding.infoRow;
                        infoRow.setClickable(true);
                        infoRow.setFocusable(true);
                        // The row becomes a focusable, clickable target, with the theme's
                        // borderless ripple drawn as its foreground.
                        infoRow.setContentDescription(displayActivity.getString(R.string.remote_connection_info));
                        TypedValue typedValue = new TypedValue();
                        displayActivity.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
                        infoRow.setForeground(displayActivity.getDrawable(typedValue.resourceId));
                        // Builds the connection-info button; its click goes to
                        // DisplayClickListener with kind 1.
                        TextView textView = new TextView(displayActivity);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(11.0f);
                        textView.setMinHeight(displayActivity.dpToPx(52));
                        textView.setClickable(true);
                        textView.setFocusable(true);
                        TypedValue typedValue2 = new TypedValue();
                        displayActivity.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue2, true);
                        textView.setBackground(displayActivity.getDrawable(typedValue2.resourceId));
                        textView.setOnClickListener(new DisplayClickListener(displayActivity, (byte) 1));
                        displayActivity.remoteInfoView = textView;
                        // Runs after the new view is stored in remoteInfoView and before it is
                        // added to the rail.
                        displayActivity.updateInputModeLabel();
                        ViewGroup viewGroup = displayActivity.binding.rail;
                        TextView textView2 = displayActivity.remoteInfoView;
                        // The info button spans the rail's width, is 52 dp tall and sits 8 dp
                        // below the row above it.
                        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, displayActivity.dpToPx(52));
                        layoutParams8.topMargin = displayActivity.dpToPx(8);
                        viewGroup.addView(textView2, layoutParams8);
                        // Tablets lay out their control bar; phones get a floating control-center
                        // button instead, created only while none exists.
                        if (displayActivity.isTabletLayout()) {
                            displayActivity.layoutControlBar();
                        } else if (displayActivity.controlCenterButton == null) {
                            TextView textView3 = new TextView(displayActivity);
                            textView3.setText("☰");
                            textView3.setTextSize(22.0f);
                            // -1 is white, and gravity 17 is Gravity.CENTER.
                            textView3.setTextColor(-1);
                            textView3.setGravity(17);
                            textView3.setContentDescription(displayActivity.getString(R.string.remote_control_center));
                            textView3.setElevation((float) displayActivity.dpToPx(24));
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setCornerRadius(displayActivity.dpToPx(12));
                            gradientDrawable.setColor(Color.rgb(38, 38, 42));
                            gradientDrawable.setStroke(displayActivity.dpToPx(1), Color.rgb(86, 87, 94));
                            textView3.setBackground(gradientDrawable);
                            textView3.setOnClickListener(new DisplayClickListener(displayActivity, (byte) 2));
                            displayActivity.controlCenterButton = textView3;
                            ViewGroup viewGroup2 = displayActivity.binding.overlayContainer;
                            // A 48 dp square with gravity 8388661, which is Gravity.TOP |
                            // Gravity.END, inset 10 dp from the top and end of the overlay
                            // container.
                            FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams(displayActivity.dpToPx(48), displayActivity.dpToPx(48), 8388661);
                            layoutParams9.topMargin = displayActivity.dpToPx(10);
                            layoutParams9.setMarginEnd(displayActivity.dpToPx(10));
                            viewGroup2.addView(textView3, layoutParams9);
                        }
                        View view = displayActivity.binding.statusView;
                        ViewGroup.LayoutParams layoutParams10 = view.getLayoutParams();
                        FrameLayout.LayoutParams layoutParams11 = (FrameLayout.LayoutParams) layoutParams10;
                        layoutParams11.topMargin = displayActivity.dpToPx(12);
                        // On tablets the end margin adds the rail width so the status view clears
                        // the rail: 12 + 64 = 76 dp.
                        layoutParams11.setMarginEnd(displayActivity.dpToPx(12) + (displayActivity.isTabletLayout() ? iDpToPx : 0));
                        view.setLayoutParams(layoutParams11);
                    }
                    // 0 is VISIBLE and 8 is GONE, so phones show the rail only when railForced is
                    // set.
                    displayActivity.binding.rail.setVisibility((displayActivity.isTabletLayout() || displayActivity.railForced) ? 0 : 8);
                    RemoteViewConfig remoteView = configMessage.getRemoteView();
                    List displays = remoteView != null ? remoteView.getDisplays() : null;
                    // A missing remote view or display list becomes an empty list, which is still
                    // stored but skips the selection and tab update.
                    if (displays == null) {
                        displays = CollectionsKt.emptyList();
                    }
                    displayActivity.displayList = displays;
                    if (!displays.isEmpty()) {
                        // The ids are collected to test whether the current primaryDisplayId is
                        // still offered.
                        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(displays, 10));
                        Iterator it = displays.iterator();
                        while (it.hasNext()) {
                            arrayList.add(((RemoteDisplayInfo) it.next()).getId());
                        }
                        // The current display is kept while the list still contains it. Otherwise
                        // the first display flagged primary is used, else the list's first,
                        // which exists here.
                        if (!arrayList.contains(displayActivity.primaryDisplayId)) {
                            Object primary = null;
                            Iterator it2 = displays.iterator();
                            while (it2.hasNext()) {
                                Object next = it2.next();
                                if (((RemoteDisplayInfo) next).getPrimary()) {
                                    primary = next;
                                    break;
                                }
                            }
                            RemoteDisplayInfo remoteDisplayInfo = (RemoteDisplayInfo) primary;

                            String id = remoteDisplayInfo != null ? remoteDisplayInfo.getId() : null;
                            if (id == null) {
                                id = ((RemoteDisplayInfo) CollectionsKt.first(displays)).getId();
                            }
                            displayActivity.primaryDisplayId = id;
                        }
                        // Tabs are rebuilt on every kind-1 run that has a non-empty list.
                        displayActivity.showDisplayTabs(displays);
                    }
                    TextView textView4 = displayActivity.binding.summary;
                    StringBuilder sb = new StringBuilder();
                    // A 1920 by 1080 message gives "1920 × 1080".
                    sb.append(configMessage.getWidth());
                    sb.append(" × ");
                    sb.append(configMessage.getHeight());

                    // Locale.ROOT keeps the upper-casing independent of the device language; a
                    // codec of "h264" shows as "H264".
                    String upperCase = configMessage.getVideoCodec().toUpperCase(Locale.ROOT);
                    // The twelve values are passed in order to the remote_info_format resource;
                    // the dashes fill entries that have no value.
                    Object[] formatArgs = {sb.toString(), upperCase, "—", "—", "—", "WebRTC", "—", "—", "—", "—", "—", "Android MediaCodec"};
                    textView4.setText(displayActivity.getString(R.string.remote_info_format, formatArgs));
                }
                break;
            case 2:
                // Kinds 2, 3 and any other value require a non-null message.
                displayActivity.hideSwitchingOverlay(configMessage.getWidth(), configMessage.getHeight());
                break;
            case 3:
                displayActivity.hideSwitchingOverlay(configMessage.getWidth(), configMessage.getHeight());
                break;
            default:
                displayActivity.hideSwitchingOverlay(configMessage.getWidth(), configMessage.getHeight());
                break;
        }
    }
}
