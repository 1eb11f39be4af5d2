/*
 * One click listener serves all the remote-control toolbar buttons, and the action byte picks what
 * a click does. The actions are: reset the zoom, expand the toolbar, ask to disconnect, switch
 * between touch and mouse input, toggle the keyboard, open the display-mode popup, and, by
 * default, switch the remote video between original and capped resolution. Every branch reaches
 * the shared CanvasController through panel.host.canvas. The popup and resolution branches also
 * read and change state on the DisplayActivity behind it. The popup branch builds its views by
 * hand, measures the card, and places it next to the clicked view.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Values 0 to 5 have their own cases; any other value takes the default branch, the resolution
     * switch.
     */
    public final byte action;
    public final RemoteControlToolbar panel;

    public ControlClickListener(RemoteControlToolbar panel, byte action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        RemoteControlToolbar panel = this.panel;
        switch (action) {
            case 0: {
                // Resets the view to scale 1 with no pan. The transform is committed before the
                // cursor transform is refreshed, so the refresh runs on the reset values.
                CanvasController ctrl = panel.host.canvas;
                ZoomTransform zt = ctrl.viewportAnimator;
                zt.scale = 1.0f;
                zt.panX = 0.0f;
                zt.panY = 0.0f;
                zt.commit();
                ctrl.updateCursorTransform();
                ctrl.showToast("1.0×");
                break;
            }
            case 1:
                panel.setExpanded(true);
                break;
            case 2:
                panel.host.canvas.callbacks.activity.showDisconnectDialog();
                break;
            case 3: {
                ButtonHolder holder = panel.host;
                // mode is true for mouse input and is the negation of the panel's touchMode flag;
                // when the controller is already in that mode, the click does nothing.
                boolean mode = !panel.touchMode;
                CanvasController ctrl = holder.canvas;
                TouchGestureHandler inputHandler = ctrl.gestureHandler;
                if (ctrl.mouseMode != mode) {
                    // A gesture that is not IDLE is cancelled before anything changes, so it never
                    // finishes under the new mode.
                    if (inputHandler.state != GestureState.IDLE) {
                        inputHandler.cancelGesture();
                    }
                    ctrl.mouseMode = mode;
                    ((SharedPreferences) ctrl.prefs.getValue()).edit().putString("inputMode", mode ? "mouse" : "touch").apply();
                    InputMode inputMode = mode ? InputMode.MOUSE : InputMode.TOUCH;
                    // switching the mode drops any gesture still in progress
                    if (inputHandler.mode != inputMode) {
                        inputHandler.cancelGesture();
                    }
                    inputHandler.mode = inputMode;
                    // The sidebar, the cursor and a toast are updated only after the handler has
                    // the new mode.
                    ctrl.sidebar.setMouseMode(mode);
                    ctrl.refreshCursor();
                    String message = ctrl.context.getString(mode ? R.string.rc_mode_mouse : R.string.rc_mode_touch);
                    ctrl.showToast(message);
                    // On entering mouse mode, the cursor is placed again at its last stored
                    // coordinates and made visible.
                    if (mode) {
                        ctrl.setCursorPosition(ctrl.cursorX, ctrl.cursorY);
                        ctrl.showCursor();
                    }
                }
                break;
            }
            case 4: {
                CanvasController ctrl2 = panel.host.canvas;
                // When the keyboard is already up, resetInput takes care of closing it and nothing
                // else in this case runs.
                if (ctrl2.imeVisible) {
                    ctrl2.resetInput();
                    break;
                } else {
                    // Opening the keyboard sets the secure flag, marks the keyboard as requested
                    // but not yet shown, activates and focuses the input view, and posts task 2
                    // after 90 ms.
                    ctrl2.setSecureFlag(true);
                    ctrl2.imeVisible = true;
                    ctrl2.keyboardShown = false;
                    ctrl2.sidebar.updateKeyboardButton(true);
                    KeyboardInputView ic = ctrl2.inputWrapper;
                    ic.setActive(true);
                    ic.requestFocus();
                    ic.postDelayed(new RemoteControlTask(ctrl2, (byte) 2), 90L);
                    ctrl2.captureEnabled = false;
                    Handler h = ctrl2.handler;
                    RemoteControlTask r = ctrl2.removeTask;
                    // The pending removeTask is removed before it is posted again, so only one
                    // copy waits, now due 1800 ms from this click.
                    h.removeCallbacks(r);
                    h.postDelayed(r, 1800L);
                    ctrl2.refreshKeyboardState();
                    return;
                }
            }
            case 5: {
                ButtonHolder host = panel.host;
                CanvasController ctrl3 = host.canvas;
                // No popup opens while the controller is disposed or another overlay view is
                // showing.
                if (ctrl3.disposed || ctrl3.overlayView != null) {
                    return;
                }
                // A second click while the popup is open closes it instead, which makes the button
                // a toggle.
                if (ctrl3.popupMenu != null) {
                    ctrl3.dismissMenu(true);
                    return;
                }
                ConnectionStatsOverlay statusPill = ctrl3.statusPill;
                // The expanded statistics details are collapsed so they don't sit over the new
                // popup.
                if (statusPill.detailsVisible) statusPill.setExpanded(false);
                ctrl3.sendPendingEvents();
                FrameLayout container = ctrl3.container;
                EventChannel eventChannel = new EventChannel(container, new ButtonHolder(ctrl3));
                // Storing the popup in popupMenu is what lets the next click see it as open and
                // close it.
                ctrl3.popupMenu = eventChannel;
                boolean virtualMode = ctrl3.ready;
                boolean interactive = ctrl3.isInteractive();
                List displays = ctrl3.displays;
                String selectedId = ctrl3.selectedDisplayId;
                DisplayActivity owner = ctrl3.callbacks.activity;
                // The triple holds whether display mode is supported, its current status, and
                // whether a mode request is still pending.
                Triple menuInfo = new Triple(owner.displayModeSupported, owner.displayModeStatus,
                        Boolean.valueOf(owner.displayModeRequest != null));
                DisplayPanelState model = new DisplayPanelState(virtualMode, interactive, displays, selectedId, menuInfo);
                Rect frame = ctrl3.visibleFrame;
                // The scrim is black at alpha 56 of 255, about 22 percent, and covers the
                // container. Its click listener (action 6) receives taps outside the card.
                int argb = Color.argb(56, 0, 0, 0);
                FrameLayout scrim = eventChannel.scrim;
                scrim.setBackgroundColor(argb);
                scrim.setElevation(eventChannel.dp(19.0F));
                scrim.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                scrim.setClickable(true);
                scrim.setOnClickListener(new ViewAction(eventChannel, (byte) 6));
                LinearLayout card = eventChannel.card;
                card.setOrientation(LinearLayout.VERTICAL);
                int cardColor = EventChannel.cardColor;
                float radius = eventChannel.dp(20.0F);
                int strokeColor = ThemeUi.OUTLINE_COLOR;
                card.setBackground(ThemeUi.createRoundRectDrawable(cardColor, radius, strokeColor, eventChannel.dp(1.0F)));
                card.setPadding(eventChannel.dp(10.0F), eventChannel.dp(14.0F), eventChannel.dp(10.0F), eventChannel.dp(10.0F));
                card.setElevation(eventChannel.dp(8.0F));
                card.setClickable(true);
                Context context = eventChannel.context;
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(LinearLayout.VERTICAL);
                content.addView(eventChannel.sectionTitle(R.string.rc_display_mode_title));
                String virtualTitle = context.getString(R.string.rc_display_mode_virtual);
                String virtualHelp = context.getString(R.string.rc_display_mode_virtual_help);
                // The virtual row is checked when the controller is ready and the physical row
                // otherwise, so exactly one of the two is checked. Both go into modeRows.
                LinearLayout virtualRow = eventChannel.optionRow(R.drawable.ic_rc_lock, virtualTitle, virtualHelp, virtualMode,
                        new DisplayModeClickListener(eventChannel, model, (byte) 0));
                String physicalTitle = context.getString(R.string.rc_display_mode_physical);
                LinearLayout physicalRow = eventChannel.optionRow(R.drawable.ic_rc_monitor, physicalTitle,
                        context.getString(R.string.rc_display_mode_physical_help), !virtualMode,
                        new DisplayModeClickListener(eventChannel, model, (byte) 1));
                content.addView(virtualRow, eventChannel.rowParams(0.0F));
                content.addView(physicalRow, eventChannel.rowParams(6.0F));
                ArrayList modeRows = eventChannel.modeRows;
                modeRows.add(virtualRow);
                modeRows.add(physicalRow);
                String waitText = context.getString(R.string.rc_display_mode_wait);
                TextView waitLabel = ThemeUi.createTextViewWithFlags(context, waitText, 12.0F, ThemeUi.MUTED_TEXT_COLOR, 16);
                waitLabel.setPadding(eventChannel.dp(8.0F), eventChannel.dp(6.0F), eventChannel.dp(8.0F), 0);
                content.addView(waitLabel);
                eventChannel.waitLabel = waitLabel;
                eventChannel.setInteractive(interactive);
                content.addView(eventChannel.statusRow, eventChannel.rowParams(12.0F));
                eventChannel.bindStatus(menuInfo);
                // monitor choice is only offered for the physical mode with several displays
                if (!virtualMode && displays.size() >= 2) {
                    View divider = new View(context);
                    divider.setBackgroundColor(strokeColor);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, eventChannel.dp(1.0F));
                    dividerParams.topMargin = eventChannel.dp(12.0F);
                    dividerParams.bottomMargin = eventChannel.dp(12.0F);
                    dividerParams.setMarginStart(eventChannel.dp(8.0F));
                    dividerParams.setMarginEnd(eventChannel.dp(8.0F));
                    content.addView(divider, dividerParams);
                    content.addView(eventChannel.sectionTitle(R.string.rc_monitor));
                    Iterator iterator = displays.iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        // Numbers start at 1. A display with a blank name is listed by number, so
                        // the third display with an empty name gets the monitor label with 3.
                        int number = index + 1;
                        RemoteDisplayInfo info = (RemoteDisplayInfo) item;
                        String name = info.getName();
                        if (StringsKt.isBlank(name)) {
                            name = context.getString(R.string.rc_monitor_item, Integer.valueOf(number));
                        }
                        // The subtitle reads width×height only when both are positive, and is null
                        // otherwise. A row is checked when its id equals the selected id. The
                        // first row gets no top margin and later rows get 4 dp.
                        content.addView(eventChannel.optionRow(R.drawable.ic_rc_monitor, name,
                                info.getWidth() > 0 && info.getHeight() > 0
                                ? info.getWidth() + "\u00d7" + info.getHeight() : null,
                                Intrinsics.areEqual(info.getId(), model.selectedDisplayId),
                                new BoundAction(eventChannel, info, model, (byte) 12)),
                                eventChannel.rowParams(index == 0 ? 0.0F : 4.0F));
                        index = number;
                    }
                }
                ScrollView scroll = new ScrollView(context);
                scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
                scroll.setVerticalScrollBarEnabled(true);
                scroll.addView(content);
                card.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int containerWidth = container.getWidth();
                // Before layout the container reports 0, so the screen's metrics are used instead.
                int width = containerWidth > 0 ? containerWidth : context.getResources().getDisplayMetrics().widthPixels;
                int containerHeight = container.getHeight();
                int height = containerHeight > 0 ? containerHeight : context.getResources().getDisplayMetrics().heightPixels;
                int margin = eventChannel.dp(12.0F);
                int maxWidth = eventChannel.dp(360.0F);
                // The width is capped at 360 dp and fits inside the frame insets with a margin on
                // both sides. If dp(12) is 36 and dp(360) is 1080, a 1080-px container with no
                // insets gives min(1080, 1008) = 1008.
                int popupWidth = Math.min(maxWidth, width - frame.left - frame.right - margin * 2);
                int availableHeight = height - frame.top - frame.bottom - margin * 2;
                int minHeight = eventChannel.dp(120.0F);
                // The height limit never drops below 120 dp, even when less room is available.
                if (availableHeight < minHeight) {
                    availableHeight = minHeight;
                }
                // The width is exact and the height is at most the available space, so
                // measuredHeight already includes the cap used below.
                card.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST));
                int measuredHeight = card.getMeasuredHeight();
                int[] anchorLocation = new int[2];
                int[] containerLocation = new int[2];
                view.getLocationInWindow(anchorLocation);
                container.getLocationInWindow(containerLocation);
                // Both positions are in window coordinates, so subtracting them gives the anchor's
                // rectangle inside the container.
                int anchorLeft = anchorLocation[0] - containerLocation[0];
                int anchorTop = anchorLocation[1] - containerLocation[1];
                Rect anchor = new Rect(anchorLeft, anchorTop, view.getWidth() + anchorLeft, view.getHeight() + anchorTop);
                int gap = eventChannel.dp(10.0F);
                int minLeft = frame.left + margin;
                int maxLeft = width - frame.right - margin - popupWidth;
                // Raising the upper bound to the lower one keeps the range valid for coerceIn,
                // which rejects a minimum above the maximum; on narrow screens the popup then
                // sticks to the left margin.
                if (maxLeft < minLeft) {
                    maxLeft = minLeft;
                }
                // The popup is centred on the anchor and then clamped. An anchor centred at 500
                // with a 600-px popup gives 200, which stays as long as 200 lies within the
                // bounds.
                int left = RangesKt.coerceIn(anchor.centerX() - popupWidth / 2, minLeft, maxLeft);
                int minTop = frame.top + margin;
                int maxTop = height - frame.bottom - margin - measuredHeight;
                if (maxTop < minTop) {
                    maxTop = minTop;
                }
                int aboveTop = anchor.top - gap - measuredHeight;
                // open above the anchor unless it does not fit there and the anchor sits in the upper half
                boolean showAbove = !(aboveTop < minTop && anchor.top <= height / 2);
                // With height 2000, gap 30 and measured height 400, an anchor at top 1500 gives
                // aboveTop 1070, so the popup opens above. An anchor at top 200 gives -230, which
                // is below minTop while the anchor is in the upper half, so the popup opens under
                // anchor.bottom + 30 instead. Either result is then clamped into the frame.
                int top = RangesKt.coerceIn(showAbove ? aboveTop : anchor.bottom + gap, minTop, maxTop);
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                cardParams.leftMargin = left;
                cardParams.topMargin = top;
                scrim.addView(card, cardParams);
                container.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The scrim starts fully transparent and fades in over 140 ms.
                scrim.setAlpha(0.0F);
                scrim.animate().alpha(1.0F).setDuration(140L).start();
                // The pivot is the anchor's x within the card, on the card's bottom edge when it
                // opens above and its top edge otherwise. Growing from 0.94 to full size over 180
                // ms therefore appears to come out of the anchor.
                card.setPivotX(RangesKt.coerceIn((float) (anchor.centerX() - left), 0.0F, (float) popupWidth));
                card.setPivotY(showAbove ? measuredHeight : 0.0F);
                card.setScaleX(0.94F);
                card.setScaleY(0.94F);
                card.animate().scaleX(1.0F).scaleY(1.0F).setDuration(180L)
                        .setInterpolator(new DecelerateInterpolator()).start();
                break;
            }
            default: {
                ButtonHolder holder2 = panel.host;
                // state is the requested original-resolution setting, the negation of the panel's
                // showing flag.
                boolean state = !panel.showing;
                CanvasController ctrl4 = holder2.canvas;
                if (ctrl4.active && !ctrl4.disposed && !ctrl4.inputBlocked) {
                    DisplayActivity activity = ctrl4.callbacks.activity;
                    CoroutineScope scope = activity.scope;
                    // The switch runs only in a ready remote privacy-mode session that is not
                    // already restarting or switching, and only when the request differs from the
                    // current setting.
                    if (activity.isRemoteSession() && activity.isPrivacyMode() && activity.sessionReady && !activity.restarting && activity.switchState == ConfigState.IDLE && state != activity.isOriginalResolution()) {
                        SignalingClient client = activity.webrtcSession;
                        if (client != null) {
                            Configuration config = activity.getResources().getConfiguration();
                            // The capped size is computed from the current configuration and is
                            // sent with the switch whether or not the original resolution is
                            // requested.
                            Pair pair = activity.computeCappedVideoSize(config);
                            int w = ((Number) pair.getFirst()).intValue();
                            int h2 = ((Number) pair.getSecond()).intValue();
                            // Only the setting in force before the first switch is recorded; later
                            // switches leave it as it is.
                            if (activity.originalResolution == null) {
                                activity.originalResolution = activity.isOriginalResolution();
                            }
                            // Each switch takes the next counter value as its id and stores it as
                            // switchToken; the same id goes to the background call.
                            int id = activity.switchCounter + 1;
                            activity.switchCounter = id;
                            activity.switchToken = id;
                            String modeKey = activity.getIntent().getStringExtra("extra_display_mode_key");
                            // The choice is saved per display mode key with "#original" appended,
                            // so key k is stored as "k#original". This happens only when the
                            // intent carries a non-blank key.
                            if (modeKey != null && !StringsKt.isBlank(modeKey)) {
                                SharedPreferences prefs = activity.getSharedPreferences("remote_display_mode", 0);
                                prefs.edit().putBoolean(modeKey.concat("#original"), state).apply();
                            }
                            activity.keepOriginal = state;
                            // Setting restarting makes the check above fail for further clicks
                            // until it is cleared again.
                            activity.restarting = true;
                            CanvasController canvasController = activity.remoteOverlay;
                            if (canvasController != null) {
                                // Input on the remote overlay is blocked, the last frame is frozen
                                // on screen, and the scale button is refreshed before the
                                // background work starts.
                                canvasController.setInputBlocked(true);
                            }
                            activity.pendingSize = new Pair(Integer.valueOf(w), Integer.valueOf(h2));
                            activity.showFrozenFrame(true);
                            activity.updateScaleButton();
                            // The switch request runs on the IO dispatcher with the client, the
                            // requested setting, the capped size and the id.
                            BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ModeSwitchContinuation(client, state, w, h2, id));
                            Job existing = activity.switchJob;
                            // Any earlier switchJob is cancelled before the new job built from
                            // ActivityTimeoutTask action 8 replaces it, so at most one such job
                            // stays active.
                            if (existing != null) {
                                existing.cancel((java.util.concurrent.CancellationException) null);
                            }
                            activity.switchJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ActivityTimeoutTask(activity, (byte) 8));
                        }
                    }
                }
                break;
            }
        }
    }
}
