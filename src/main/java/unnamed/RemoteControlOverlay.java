/*
 * Builds and drives a full-screen control layer over a remote display view. It stacks a
 * touch-capture view, a drawn cursor, a toast, a hidden one-pixel text input view, an extra key
 * bar, a toolbar and a gamepad panel into one FrameLayout. A ZoomState holds the zoom and pan, and
 * the cursor is kept as normalized coordinates. onSurfaceSizeChanged and keyboard inset changes
 * recompute the zoom bounds, and updateTransform applies them to the display view and the cursor.
 * Cursor moves and key state become event lists that sendMessages encodes and submits through the
 * session's activity. Once dispose sets the disposed flag, further sends, renders and hints are
 * dropped.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.RemoteControlConfig;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;
import net.obvolia.anydisplay.protocol.RemoteViewConfig;

/**
 * Every method here touches views or the main-looper handler, so all calls are expected on the UI
 * thread. The many listener and task objects created with a byte tag call back into this instance.
 */
public final class RemoteControlOverlay {
    /**
     * Set by applyConfig when the host reports a gamepadSync level of at least 1.
     * sendClipboardText returns at once while this is false.
     */
    public boolean gamepadSyncEnabled;
    /**
     * Lets cancelFrameCallback skip the Choreographer call when nothing is posted, and stops it
     * from removing the callback twice.
     */
    public boolean frameCallbackPosted;
    /**
     * Makes applyConfig call sendClipboardText only on the first config that enables sync. It is
     * cleared again when a config turns sync off.
     */
    public boolean gamepadSyncStarted;
    public boolean gamepadSyncPending;
    /**
     * When true, resetState appends one MouseUpEvent(0) to its batch and clears the flag.
     */
    public boolean resetPending;
    public String hintText;
    public boolean hidden;
    /**
     * Becomes true once in scheduleExit and is never cleared in this code. It is one of the three
     * conditions in isInputReady.
     */
    public boolean inputActive;
    public ActionCallback primaryCallback;
    public ActionCallback secondaryCallback;
    public boolean touchGestureConsumed;
    public float contentScale;
    public float contentOffset;
    /**
     * These hold the last positive surface size in pixels. While viewWidth is still 0,
     * refreshLayoutState leaves the zoom state alone.
     */
    public float viewWidth;
    public float viewHeight;
    /**
     * Pixels hidden at the bottom by the soft keyboard. It is 0 when no keyboard shows or when the
     * measured inset is 80dp or less.
     */
    public int keyboardInset;
    /**
     * True while text input is switched on. Together with a positive keyboardInset it selects the
     * rearranged layout in refreshLayoutState.
     */
    public boolean keyboardOpen;
    /**
     * In refreshLayoutState this marks that the rearranged layout is already in effect, so the
     * one-time cursor pan runs only on the first pass after the keyboard appears.
     */
    public boolean wasDragged;
    public boolean fieldFocused;
    /**
     * Set the first time a positive inset is seen. setKeyboardInset needs it before a drop to zero
     * can end text input.
     */
    public boolean keyboardSeen;
    public boolean cursorPinned;
    /**
     * Kept across config messages while the id is still listed. Otherwise applyConfig replaces it
     * with the primary display's id or the first display's id.
     */
    public String selectedDisplayId;
    public FrameLayout guideOverlay;
    public ActionCallback guideCallback;
    public boolean guideShown;
    /**
     * Set only by dispose and never cleared. sendMessages, scheduleRender, showHint,
     * sendClipboardText and isInputReady all check it.
     */
    public boolean disposed;
    /**
     * At most one dialog is shown, because showDialog removes the previous one before adding a new
     * one.
     */
    public LinearLayout dialogLayout;
    public LinearLayout hintLayout;
    /**
     * Extra pixels added to the hint's 16dp top margin in showHint.
     */
    public int hintTopOffset;
    public boolean touchEnabled;
    public boolean inputBlocked;
    /**
     * Closed and cleared by closeSession. setBlocked pushes the current isInputReady result to it.
     */
    public EventSink2 activeSession;
    /**
     * Can only become true while pointerDeltaSupported is set, because setGameMode ANDs the
     * request with it. While it is on, the cursor image stays hidden.
     */
    public boolean gameMode;
    public FrameLayout cursorFadeView;
    public boolean pointerDeltaSupported;
    /**
     * Host screen size from the last config. applyConfig compares the new size with these before
     * overwriting them, and a change stops dragging and clears pointer state.
     */
    public int remoteWidth;
    /**
     * Ensures at most one renderTask is pending. sendMessages and dispose clear it along with the
     * posted task.
     */
    public boolean renderScheduled;
    public int remoteHeight;
    public float cursorStartX;
    public float cursorStartY;
    public long doubleTapTime;
    public final DisplayActivity activity;
    public final FrameLayout container;
    public final View displayView;
    public final SessionHolder session;
    public final DisplayActivity activityContext;
    public final float density;
    public final Handler handler;
    public final EventEncoder eventEncoder;
    /**
     * Maps normalized cursor coordinates to content pixels and holds the zoom scale, the pan and
     * the content and visible rectangles.
     */
    public final ZoomState viewport;
    public final InputState pressedKeys;
    public final EventQueue pendingEvents;
    public final KeymapRegistry keymapRegistry;
    public final InputState keymapState;
    /**
     * Values are KeyDownEvent objects for keys still held on the host. They are turned into
     * matching KeyUpEvents when the keymap changes or the state is reset.
     */
    public final HashMap heldKeys;
    public final PreferenceStore settings;
    public final InputState gestureState;
    public final UiTask gamepadSyncRunnable;
    /**
     * Cursor position normalized to 0..1 across the visible rect. It starts at the centre, and
     * moveCursorBy clamps it to the range.
     */
    public float cursorX;
    public float cursorY;
    public List displays;
    public final View touchOverlay;
    public final ImageView cursorImage;
    public final TextView toastView;
    public final InputView inputView;
    public final UiTask hintDismissTask;
    public final Rect scratchRect;
    public final UiTask renderTask;
    public final UiTask stopTask;
    public final UiTask releaseTask;
    public final UiTask toastHideTask;
    public final FrameCallbackRunner frameCallback;
    public final LazyProvider inputModePrefs;
    public final TouchPointerMode touchController;
    public final PointerTracker dragController;
    public final GestureTracker pointerRegion;
    public final RemoteDisplayPanel remoteDisplayPanel;
    public final ExtraKeyBar extraKeyBar;
    public final RemoteToolbar controlPanel;
    /**
     * Read from the "pad.enabled" preference, which defaults to false. It decides whether the
     * gamepad overlay shows and sets the gamepad button's state.
     */
    public boolean padEnabled;
    public final PalmRejectTouchHandler softKeyHelper;
    public LayoutCompleteListener layoutListener;
    /**
     * True when the saved input mode is "mouse". updateCursorPosition draws the cursor only in
     * this mode.
     */
    public boolean mouseMode;
    public final RetryTask keyboardHandler;
    public final UiTask pendingDismissTask;

    /**
     * Wires up every child view in a fixed order, so at equal elevation later views draw above
     * earlier ones. The touch overlay is added first, and the cursor, toast and dialogs also carry
     * elevation to stay on top.
     */
    public RemoteControlOverlay(DisplayActivity activity, FrameLayout frameLayout, View view, SessionHolder sessionHolder) {
        this.activity = activity;
        this.container = frameLayout;
        this.displayView = view;
        this.session = sessionHolder;
        this.activityContext = activity;
        // Used by moveCursorBy to turn pixel distances into dp before computing pointer speed.
        this.density = activity.getResources().getDisplayMetrics().density;
        // All delayed tasks are posted to this main-looper handler, which is why dispose,
        // resetState and the show methods cancel them on the same handler.
        this.handler = new Handler(Looper.getMainLooper());
        this.eventEncoder = new EventEncoder();
        // The zoom starts at scale 1 with empty rects, so updateCursorPosition and updateTransform
        // draw nothing until onSurfaceSizeChanged supplies real bounds.
        ZoomState zoom = new ZoomState();
        zoom.scale = 1.0f;
        zoom.contentRect = zoom.visibleRect = Viewport.EMPTY;
        this.viewport = zoom;
        this.pressedKeys = new InputState((byte) 23);
        this.pendingEvents = new EventQueue((byte) 1);
        this.keymapRegistry = CommonUtils.loadKeymapRegistry(activity);
        this.keymapState = new InputState((byte) 22);
        this.heldKeys = new HashMap<>();
        this.settings = new PreferenceStore(activity);
        this.gestureState = new InputState(new HitTester(this, (byte) 4));
        this.gamepadSyncRunnable = new UiTask(this, (byte) 7);
        this.cursorX = 0.5f;
        this.cursorY = 0.5f;
        this.displays = ListDefaults.EMPTY;
        this.touchOverlay = new View(activity);
        this.cursorImage = new ImageView(activity);
        this.toastView = new TextView(activity);
        InputView inputView = new InputView(activity);
        // The input view is made non-focusable here. The text input state is switched separately
        // through its setActive method.
        inputView.setFocusable(false);
        inputView.setFocusableInTouchMode(false);
        inputView.setImportantForAccessibility(2);
        this.inputView = inputView;
        this.hintDismissTask = new UiTask(this, (byte) 8);
        this.scratchRect = new Rect();
        this.renderTask = new UiTask(this, (byte) 9);
        this.stopTask = new UiTask(this, (byte) 10);
        this.releaseTask = new UiTask(this, (byte) 0);
        this.toastHideTask = new UiTask(this, (byte) 1);
        this.frameCallback = new FrameCallbackRunner(this);
        this.inputModePrefs = new LazyProvider(new RemoteStateTask(this, (byte) 0));
        // The platform's scaled touch slop is shared by the touch and drag controllers. The touch
        // controller also gets a 36dp distance in pixels.
        float touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.touchController = new TouchPointerMode(new ActionDispatcher(this), touchSlop, toPixels(36.0f));
        this.dragController = new PointerTracker(new ActionDispatcher(this), touchSlop);
        // -16777216 is opaque black, so the letterbox bars around the fitted display are black.
        frameLayout.setBackgroundColor(-16777216);
        this.touchOverlay.setImportantForAccessibility(2);
        this.touchOverlay.setOnTouchListener(new TouchDispatcher(this, (byte) 2));
        this.touchOverlay.setOnGenericMotionListener(new GenericMotionListener(this));
        // -1 by -1 is MATCH_PARENT, so the touch overlay covers the whole container and receives
        // its touch and generic motion events.
        frameLayout.addView(this.touchOverlay, new android.widget.FrameLayout.LayoutParams(-1, -1));
        this.pointerRegion = new GestureTracker(new ActionDispatcher(this));
        ActionDispatcher panelDispatcher = new ActionDispatcher(this);
        this.remoteDisplayPanel = new RemoteDisplayPanel(activity, frameLayout, this.settings, panelDispatcher);
        this.cursorImage.setImageResource(net.obvolia.anydisplay.nogms.R.drawable.cursor_arrow);
        this.cursorImage.setElevation(toPixels(10.0f));
        this.cursorImage.setVisibility(8);
        this.cursorImage.setImportantForAccessibility(2);
        // The cursor is 26dp square with gravity top|start, so its translation is measured from
        // the container's top-left corner, matching the content pixel coordinates used in
        // updateCursorPosition.
        frameLayout.addView(this.cursorImage, new android.widget.FrameLayout.LayoutParams(toPixels(26.0f), toPixels(26.0f), 8388659));
        this.toastView.setTextColor(-1);
        this.toastView.setTextSize(14.0f);
        this.toastView.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.toastView.setPadding(toPixels(14.0f), toPixels(7.0f), toPixels(14.0f), toPixels(7.0f));
        this.toastView.setBackground(Ui.roundedBackground(Color.argb(220, 12, 12, 14), toPixels(18.0f), Ui.BORDER, toPixels(1.0f)));
        this.toastView.setElevation(toPixels(12.0f));
        this.toastView.setVisibility(8);
        // Gravity 49 is top plus centre-horizontal, so the toast sits centred 20dp below the top
        // edge.
        android.widget.FrameLayout.LayoutParams toastParams = new android.widget.FrameLayout.LayoutParams(-2, -2, 49);
        toastParams.topMargin = toPixels(20.0f);
        frameLayout.addView(this.toastView, toastParams);
        // The input view is fully transparent and 1x1 pixel, so it can host the input connection
        // without being visible.
        this.inputView.setAlpha(0.0f);
        // Passing false sets FLAG_ALT_FOCUSABLE_IM from the start, which is the non-input state.
        setWindowFlagsForInput(false);
        this.inputView.setListener(new ActionDispatcher(this));
        frameLayout.addView(this.inputView, new android.widget.FrameLayout.LayoutParams(1, 1, 8388659));
        this.extraKeyBar = new ExtraKeyBar(activity, new ActionDispatcher(this));
        View barView = (LinearLayout) this.extraKeyBar.barView;
        // The bar is 52dp tall at the bottom edge. That is the same height computeVisibleRect
        // subtracts while the bar is visible, and the bar stays hidden until refreshLayoutState
        // shows it.
        frameLayout.addView(barView, new android.widget.FrameLayout.LayoutParams(-1, this.extraKeyBar.dp(52.0f), 80));
        barView.setVisibility(8);
        this.controlPanel = new RemoteToolbar(frameLayout, new ActionDispatcher(this));
        // Initial gamepad state; this preference key defaults to false.
        this.padEnabled = this.settings.prefs.getBoolean("pad.enabled", false);
        this.remoteDisplayPanel.overlayView.setVisibility(0);
        // Sends the panel's current layout through the dispatcher once, before the overlay's
        // visibility is set from padEnabled.
        panelDispatcher.dispatchLayout(this.remoteDisplayPanel.currentLayout());
        this.remoteDisplayPanel.setOverlayVisible(this.padEnabled);
        ImageView gamepadButton = this.controlPanel.gamepadButton;
        // relayout runs only when the visibility actually changes, a pattern repeated for the
        // other toolbar buttons.
        if (gamepadButton.getVisibility() != 0) {
            gamepadButton.setVisibility(0);
            this.controlPanel.relayout();
        }
        this.controlPanel.updateGamepadButton(this.padEnabled);
        this.softKeyHelper = new PalmRejectTouchHandler(frameLayout, new RemoteStateTask(this, (byte) 1));
        View helperView = this.softKeyHelper.view;
        // A View can only have one parent, and ViewGroup.addView throws if the child still has
        // one, so the helper view is detached first.
        ViewParent existingParent = helperView.getParent();
        ViewGroup parentGroup = existingParent instanceof ViewGroup ? (ViewGroup) existingParent : null;
        if (parentGroup != null) {
            parentGroup.removeView(helperView);
        }
        // Place the helper button right after the anchor button in the toolbar
        ImageView anchorButton = this.controlPanel.anchorButton;
        ViewGroup toolbar = this.controlPanel.toolbar;
        toolbar.addView(helperView, toolbar.indexOfChild(anchorButton) + 1, new LinearLayout.LayoutParams(-2, this.controlPanel.dpToPx(44.0f)));
        // The scheduled flag ensures only one retry task is queued. Removing callbacks before
        // posting also guarantees a single pending copy.
        if (!this.softKeyHelper.finished && !this.softKeyHelper.scheduled) {
            this.softKeyHelper.scheduled = true;
            Handler helperHandler = this.softKeyHelper.handler;
            RetryTask retryTask = this.softKeyHelper.retryTask;
            helperHandler.removeCallbacks(retryTask);
            helperHandler.post(retryTask);
        }
        // On API 30 and above the insets listener alone is used. Older releases also get a global
        // layout listener, which dispose later unregisters through the layoutListener field.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper.setInsetsListener(frameLayout, new InsetsHandler(this, (byte) 0));
        } else {
            this.layoutListener = new LayoutCompleteListener(this);
            frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            WindowInsetsHelper.setInsetsListener(frameLayout, new InsetsHandler(this, (byte) 1));
        }
        // Restores a saved mouse mode. The touch controller is reset only when it was in another
        // mode, and the cursor is then placed at its starting centre position.
        if (CommonUtils.areEqual(((SharedPreferences) this.inputModePrefs.get()).getString("inputMode", null), "mouse")) {
            this.mouseMode = true;
            if (this.touchController.mode != InputMode.MOUSE) {
                this.touchController.reset();
            }
            this.touchController.mode = InputMode.MOUSE;
            this.controlPanel.setMouseMode(true);
            updateCursorPosition();
        }
        this.keyboardHandler = new RetryTask(this, (byte) 8);
        this.pendingDismissTask = new UiTask(this, (byte) 2);
    }

    /**
     * Adds a temporary 56dp ripple centred on (f, f2) in container pixels. For a tap at (200,
     * 300), half is 28, so the view is translated to (172, 272). It grows from 0.4 to 1.3 scale
     * while fading to transparent over 380ms, and the end action receives the view.
     */
    public final void showTapRipple(float f, float f2) {
        int size = toPixels(56.0f);
        View view = new View(this.activityContext);
        view.setBackground(Ui.rippleBackground(Color.argb(60, 108, 92, 231), Ui.ACCENT, toPixels(2.0f)));
        view.setElevation(toPixels(10.0f));
        float half = ((float) size) / 2.0f;
        view.setTranslationX(f - half);
        view.setTranslationY(f2 - half);
        view.setScaleX(0.4f);
        view.setScaleY(0.4f);
        view.setAlpha(0.95f);
        this.container.addView(view, new android.widget.FrameLayout.LayoutParams(size, size, 8388659));
        view.animate().scaleX(1.3f).scaleY(1.3f).alpha(0.0f).setDuration(380L).withEndAction(new ControlPanelEndAction(this, view, (byte) 0)).start();
    }

    /**
     * Replaces any current dialog and cancels pendingDismissTask so an earlier timer cannot act on
     * the new one. z adds an indeterminate spinner and str2 an optional muted body. Each FloatPair
     * supplies the button label as first and is handed whole to its click listener.
     */
    public final void showDialog(boolean z, String str, String str2, FloatPair primaryButton, FloatPair secondaryButton) {
        if (this.dialogLayout != null) {
            this.container.removeView(this.dialogLayout);
        }
        this.dialogLayout = null;
        this.handler.removeCallbacks(this.pendingDismissTask);
        DisplayActivity it = this.activityContext;
        LinearLayout linearLayout = new LinearLayout(it);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(1);
        linearLayout.setBackground(Ui.roundedBackground(Color.argb(240, 22, 22, 26), toPixels(20.0f), Ui.BORDER, toPixels(1.0f)));
        // The bottom padding is 16dp when a primary button exists and 24dp otherwise, because the
        // button already brings its own 18dp top margin.
        linearLayout.setPadding(toPixels(28.0f), toPixels(24.0f), toPixels(28.0f), toPixels(primaryButton != null ? 16.0f : 24.0f));
        linearLayout.setElevation(toPixels(18.0f));
        linearLayout.setClickable(true);
        if (z) {
            ProgressBar progressBar = new ProgressBar(it);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(-1));
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(toPixels(32.0f), toPixels(32.0f));
            spinnerParams.bottomMargin = toPixels(14.0f);
            linearLayout.addView(progressBar, spinnerParams);
        }
        TextView titleView = Ui.textView(it, str, 16.0f, 0, 8);
        ((TextView) titleView).setGravity(17);
        linearLayout.addView(titleView);
        if (str2 != null) {
            TextView bodyView = Ui.textView(it, str2, 14.0f, Ui.TEXT_MUTED, 16);
            ((TextView) bodyView).setGravity(17);
            if (Build.VERSION.SDK_INT >= 33) {
                Api33Helper.applyTextStyle(bodyView);
            }
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-2, -2);
            bodyParams.topMargin = toPixels(6.0f);
            linearLayout.addView(bodyView, bodyParams);
        }
        if (primaryButton != null) {
            TextView buttonView = new TextView(it);
            buttonView.setText((CharSequence) primaryButton.first);
            buttonView.setTextColor(-1);
            buttonView.setTextSize(15.0f);
            buttonView.setGravity(17);
            buttonView.setTypeface(Typeface.create("sans-serif-medium", 0));
            buttonView.setBackground(Ui.stateList(Ui.roundedBackground(Ui.ACCENT, toPixels(12.0f), null, 0), Ui.roundedBackground(-1, toPixels(12.0f), null, 0)));
            buttonView.setClickable(true);
            buttonView.setOnClickListener(new ActionClickListener(primaryButton, (byte) 0));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(toPixels(180.0f), toPixels(46.0f));
            buttonParams.topMargin = toPixels(18.0f);
            linearLayout.addView(buttonView, buttonParams);
        }
        if (secondaryButton != null) {
            TextView secondaryView = new TextView(it);
            secondaryView.setText((CharSequence) secondaryButton.first);
            secondaryView.setTextColor(Ui.TEXT_MUTED);
            secondaryView.setTextSize(14.0f);
            secondaryView.setGravity(17);
            secondaryView.setClickable(true);
            secondaryView.setOnClickListener(new ActionClickListener(secondaryButton, (byte) 1));
            LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(toPixels(180.0f), toPixels(40.0f));
            secondaryParams.topMargin = toPixels(4.0f);
            linearLayout.addView(secondaryView, secondaryParams);
        }
        // Width is the smaller of 340dp and the screen width minus 48dp. On a 320dp-wide screen
        // that gives 272dp, leaving 24dp on each side.
        int width = Math.min(toPixels(340.0f), it.getResources().getDisplayMetrics().widthPixels - toPixels(48.0f));
        // Gravity 17 centres the dialog in the container, and its height wraps its content.
        this.container.addView(linearLayout, new android.widget.FrameLayout.LayoutParams(width, -2, 17));
        this.dialogLayout = linearLayout;
    }

    public final void cancelFrameCallback() {
        if (!this.frameCallbackPosted) {
            return;
        }
        this.frameCallbackPosted = false;
        Choreographer.getInstance().removeFrameCallback(this.frameCallback);
    }

    /**
     * Order matters here. resetState sends key-ups and pending events through sendMessages, which
     * drops everything once disposed is true, so the flag is set only after that final flush.
     * Afterwards the helper retry, the key bar's handler messages, any pending render and the
     * pre-API-30 layout listener are all cancelled.
     */
    public final void dispose() {
        removeCursorFade(false);
        closeSession(false);
        resetState();
        this.disposed = true;
        PalmRejectTouchHandler helper = this.softKeyHelper;
        helper.scheduled = false;
        helper.handler.removeCallbacks(helper.retryTask);
        ((Handler) this.extraKeyBar.handler).removeCallbacksAndMessages(null);
        this.handler.removeCallbacks(this.renderTask);
        this.renderScheduled = false;
        if (this.layoutListener != null) {
            this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.layoutListener = null;
        }
    }

    /**
     * Hides the cursor in touch mode, in game mode or before any visible rect exists. Otherwise it
     * converts the normalized position to content pixels through the zoom state.
     */
    public final void updateCursorPosition() {
        if (!this.mouseMode || this.gameMode || this.viewport.visibleRect.isEmpty()) {
            this.cursorImage.setVisibility(8);
            return;
        }
        FloatPair contentPosition = this.viewport.toContent(this.cursorX, this.cursorY);
        float cursorSize = toPixels(26.0f);
        // Align the arrow's tip with the pointer position
        this.cursorImage.setTranslationX(((Number) contentPosition.first).floatValue() - ((3.0f * cursorSize) / 24.0f));
        this.cursorImage.setTranslationY(((Number) contentPosition.second).floatValue() - ((cursorSize * 2.0f) / 24.0f));
        this.cursorImage.setVisibility(0);
    }

    /**
     * The inset is the container's bottom edge in window coordinates minus the bottom of the
     * visible display frame. A negative result is clamped to 0.
     */
    public final void updateKeyboardInset() {
        Rect windowRect = new Rect();
        this.container.getWindowVisibleDisplayFrame(windowRect);
        int[] loc = new int[2];
        this.container.getLocationInWindow(loc);
        int windowBottom = loc[1] + this.container.getHeight();
        int inset = windowBottom - windowRect.bottom;
        if (inset < 0) {
            inset = 0;
        }
        // Small insets are not treated as a soft keyboard
        setKeyboardInset(inset > toPixels(80.0f) ? inset : 0);
    }

    /**
     * Recomputes the keyboard layout from keyboardOpen and keyboardInset. The extra key bar is
     * shown and lifted above the keyboard, and the toolbar fades out or back in only when that
     * state flips. The visible rect then shrinks or grows, and the cursor's area is brought into
     * view.
     */
    public final void refreshLayoutState() {
        boolean rearranged;
        rearranged = this.keyboardOpen && this.keyboardInset > 0;
        // The previous state is captured before the flag is cleared, so the first-pass check below
        // still sees the old value.
        boolean wasRearranged = this.wasDragged;
        if (!rearranged) {
            this.wasDragged = false;
        }
        ((LinearLayout) this.extraKeyBar.barView).setVisibility(rearranged ? 0 : 8);
        ((LinearLayout) this.extraKeyBar.barView).setTranslationY(-(float) this.keyboardInset);
        RemoteToolbar panel = this.controlPanel;
        if (panel.rearranged != rearranged) {
            panel.rearranged = rearranged;
            View toolbarView;
            if (panel.collapsed) {
                toolbarView = panel.collapsedView;
            } else {
                toolbarView = panel.toolbar;
            }
            toolbarView.animate().cancel();
            if (rearranged) {
                // Fading out takes 120ms and the end action is given the view. Fading back in
                // restores full scale and visibility first, then animates over 160ms.
                toolbarView.animate().alpha(0.0f).setDuration(120L).withEndAction(new HideViewAction(panel, toolbarView, (byte) 24)).start();
            } else {
                toolbarView.setAlpha(0.0f);
                toolbarView.setScaleX(1.0f);
                toolbarView.setScaleY(1.0f);
                toolbarView.setVisibility(0);
                toolbarView.animate().alpha(1.0f).setDuration(160L).start();
                panel.onShown();
            }
        }
        // The zoom work is skipped until a surface size is known and the zoom state has a visible
        // rect.
        if (this.viewWidth > 0.0f && !this.viewport.visibleRect.isEmpty()) {
            this.viewport.setBounds(this.viewport.visibleRect, computeVisibleRect());
            if (rearranged && !wasRearranged) {
                float x = this.cursorX;
                float y = this.cursorY;
                if (!this.viewport.visibleRect.isEmpty() && !this.viewport.contentRect.isEmpty()) {
                    float keyboardTopContentY = ((Number) this.viewport.toContent(x, y).second).floatValue();
                    Viewport contentRect2 = this.viewport.contentRect;
                    float top = contentRect2.top;
                    // Example: with content top 0 and height 1000, the threshold is 400. A cursor
                    // at content y 700 pans by -300, and a cursor above the top is pulled down to
                    // 400.
                    float threshold = contentRect2.height * 0.4f + top;
                    float prevPanY = this.viewport.panY;
                    // Keep the cursor in the upper part of the area left above the keyboard
                    if (keyboardTopContentY > threshold || keyboardTopContentY < top) {
                        this.viewport.pan(0.0f, threshold - keyboardTopContentY);
                    }
                    // A zero margin here only keeps the cursor inside the new bounds after the
                    // pan. Later passes use a 48dp margin instead.
                    this.viewport.zoomAt(x, y, 0.0f);
                    Math.abs(prevPanY - this.viewport.panY);
                }
            } else if (rearranged) {
                this.viewport.zoomAt(this.cursorX, this.cursorY, toPixels(48.0f));
            }
            if (rearranged) {
                this.wasDragged = true;
            }
            updateTransform();
        }
    }

    /**
     * The available height is the view height minus the keyboard inset and, while visible, the
     * 52dp key bar, with a floor of a quarter of the view height. With a height of 2000, an inset
     * of 900 and a 156px bar it is 944. With an inset of 1800 the result would be 44, so the 500
     * floor applies.
     */
    public final Viewport computeVisibleRect() {
        int barHeight = ((LinearLayout) this.extraKeyBar.barView).getVisibility() == 0 ? this.extraKeyBar.dp(52.0f) : 0;
        float availableHeight = (this.viewHeight - this.keyboardInset) - barHeight;
        float minVisibleHeight = this.viewHeight * 0.25f;
        if (availableHeight < minVisibleHeight) {
            availableHeight = minVisibleHeight;
        }
        return new Viewport(0.0f, 0.0f, this.viewWidth, availableHeight);
    }

    /**
     * Gives the extra key bar the left and right insets from the source as margins, so it avoids
     * side system areas. It returns early when both already match, avoiding a needless layout
     * pass.
     */
    public final void applyInsets(WindowInsetsSource windowInsetsSource) {
        InsetValues systemInsets = windowInsetsSource.impl.getInsets(194);
        int leftInset = systemInsets.left;
        int rightInset = systemInsets.right;
        ViewGroup.LayoutParams layoutParams = ((LinearLayout) this.extraKeyBar.barView).getLayoutParams();
        android.widget.FrameLayout.LayoutParams layoutParams2 = (android.widget.FrameLayout.LayoutParams) layoutParams;
        if (layoutParams2.leftMargin == leftInset && layoutParams2.rightMargin == rightInset) {
            return;
        }
        layoutParams2.leftMargin = leftInset;
        layoutParams2.rightMargin = rightInset;
        ((LinearLayout) this.extraKeyBar.barView).setLayoutParams(layoutParams2);
    }

    /**
     * Pivot (0,0) makes scaling grow from the display view's top-left corner, so the translation
     * is simply the offset of the zoom target's top-left from the visible rect's top-left. The fit
     * button shows only while zoomed.
     */
    public final void updateTransform() {
        Viewport visibleRect = this.viewport.visibleRect;
        if (visibleRect.isEmpty()) {
            return;
        }
        Viewport contentRect = this.viewport.computeTarget();
        this.displayView.setPivotX(0.0f);
        this.displayView.setPivotY(0.0f);
        this.displayView.setScaleX(this.viewport.scale);
        this.displayView.setScaleY(this.viewport.scale);
        this.displayView.setTranslationX(contentRect.left - visibleRect.left);
        this.displayView.setTranslationY(contentRect.top - visibleRect.top);
        boolean zoomed = this.viewport.isZoomed();
        ImageView fitButton = this.controlPanel.fitButton;
        int fitVisibility = zoomed ? 0 : 8;
        if (fitButton.getVisibility() != fitVisibility) {
            fitButton.setVisibility(fitVisibility);
            this.controlPanel.relayout();
        }
        updateCursorPosition();
    }

    /**
     * Input reaches the host only after scheduleExit has run, while not blocked and before
     * dispose.
     */
    public final boolean isInputReady() {
        return this.inputActive && !this.inputBlocked && !this.disposed;
    }

    /**
     * Returns whether a session existed. The field is cleared after close, so a second call
     * returns false and does not close it again.
     */
    public final boolean closeSession(boolean z) {
        EventSink2 sink = this.activeSession;
        if (sink == null) {
            return false;
        }
        sink.close(z);
        this.activeSession = null;
        return true;
    }

    /**
     * Builds a single-line, focusable button whose background switches between the given colour
     * and white through Ui.stateList. A click runs task through TaskClickListener.
     */
    public final TextView createMenuButton(String str, int color, Task2 task) {
        TextView result = new TextView(this.activityContext);
        result.setText(str);
        result.setTextColor(-1);
        result.setTextSize(15.0f);
        result.setGravity(17);
        result.setMaxLines(1);
        result.setTypeface(Typeface.create("sans-serif-medium", 0));
        result.setBackground(Ui.stateList(Ui.roundedBackground(color, toPixels(14.0f), null, 0), Ui.roundedBackground(-1, toPixels(14.0f), null, 0)));
        result.setClickable(true);
        result.setFocusable(true);
        result.setOnClickListener(new TaskClickListener(task, (byte) 4));
        return result;
    }

    /**
     * Clears the field first, so a second call returns false. z=false removes the view at once.
     * z=true blocks touches with TouchBlocker while it fades out over 120ms, and the end action is
     * given the view.
     */
    public final boolean removeCursorFade(boolean z) {
        FrameLayout fadeView = this.cursorFadeView;
        if (fadeView == null) {
            return false;
        }
        this.cursorFadeView = null;
        fadeView.animate().cancel();
        if (!z) {
            this.container.removeView(fadeView);
            return true;
        }
        fadeView.setClickable(false);
        fadeView.setOnTouchListener(new TouchBlocker((byte) 0));
        fadeView.animate().alpha(0.0f).setDuration(120L).withEndAction(new ControlPanelEndAction(this, fadeView, (byte) 1)).start();
        return true;
    }

    /**
     * Converts dp to whole pixels for the activity's density through Ui.dp. For example, 26dp at
     * density 2 is 52.
     */
    public final int toPixels(float f) {
        return Ui.dp(this.activityContext, f);
    }

    /**
     * Cancels the dismiss timer first, so a timer from an old hint cannot remove a newer one.
     */
    public final void hideHint() {
        this.handler.removeCallbacks(this.hintDismissTask);
        if (this.hintLayout != null) {
            this.container.removeView(this.hintLayout);
        }
        this.hintLayout = null;
        this.hintText = null;
    }

    /**
     * Fully leaves text input mode. It cancels the keyboard retry task, commits any composing
     * text, hides the soft keyboard, deactivates the input view, restores the IME flag, clears
     * both pressed-key maps and rebinds the key bar, then clears the bar's status and queued
     * messages. It ends with refreshLayoutState so the layout returns to normal.
     */
    public final void resetInput() {
        this.handler.removeCallbacks(this.keyboardHandler);
        RemoteInputConnection connection = this.inputView.connection;
        if (connection != null) {
            connection.finishComposingText();
        }
        this.keyboardOpen = false;
        DisplayActivity context = this.activityContext;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.inputView.getWindowToken(), 0);
        }
        this.inputView.setActive(false);
        setWindowFlagsForInput(false);
        ((LinkedHashMap) this.pressedKeys.first).clear();
        ((LinkedHashMap) this.pressedKeys.second).clear();
        this.extraKeyBar.bind(this.pressedKeys);
        this.extraKeyBar.setStatus("");
        ((Handler) this.extraKeyBar.handler).removeCallbacksAndMessages(null);
        this.controlPanel.updateKeyboardButton(false);
        refreshLayoutState();
    }

    /**
     * Ignores any non-positive view or remote size. f and f2 are the view's size in pixels, and i
     * and i2 are the remote screen's size.
     */
    public final void onSurfaceSizeChanged(float f, float f2, int i, int i2) {
        if (f <= 0.0f || f2 <= 0.0f || i <= 0 || i2 <= 0) {
            return;
        }
        this.viewWidth = f;
        this.viewHeight = f2;
        Viewport contentRect;
        if (!(f <= 0.0f) && !(f2 <= 0.0f) && i > 0 && i2 > 0) {
            // Letterbox the remote screen inside the view, keeping its aspect ratio
            float ratio = (float) i / i2;
            float fittedHeight;
            float fittedWidth;
            // Example: a 1920x1080 view and a 1280x1024 remote screen give a ratio of 1.25, which
            // is below 1.78. The fitted size is then 1350x1080 at x 285, y 0.
            if (ratio > f / f2) {
                fittedHeight = f / ratio;
                fittedWidth = f;
            } else {
                fittedWidth = ratio * f2;
                fittedHeight = f2;
            }
            contentRect = new Viewport((f - fittedWidth) / 2.0f, (f2 - fittedHeight) / 2.0f, fittedWidth, fittedHeight);
        } else {
            contentRect = Viewport.EMPTY;
        }
        // The fitted rect is rounded to whole pixels and recentred, so the layout params and the
        // zoom bounds agree on integer values.
        int w = MathUtils.round(contentRect.width);
        int h = MathUtils.round(contentRect.height);
        int x = (int) ((f - w) / 2.0f);
        int y = (int) ((f2 - h) / 2.0f);
        ViewGroup.LayoutParams layoutParams = this.displayView.getLayoutParams();
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) layoutParams;
        // Layout params are written only when something differs, because setLayoutParams requests
        // a new layout.
        if (params.width != w || params.height != h || params.leftMargin != x || params.topMargin != y || params.gravity != 8388659) {
            params.width = w;
            params.height = h;
            params.gravity = 8388659;
            params.leftMargin = x;
            params.topMargin = y;
            params.setMarginEnd(0);
            params.bottomMargin = 0;
            this.displayView.setLayoutParams(params);
        }
        Viewport newRect = new Viewport(x, y, w, h);
        Viewport newVisible = computeVisibleRect();
        this.viewport.setBounds(newRect, newVisible);
        Viewport it = this.viewport.visibleRect;
        GestureTracker tracker = this.pointerRegion;
        // The gesture tracker's bounds are replaced only when the visible rect changes, and any
        // gestures in progress are cancelled at that point.
        if (!it.equals((Viewport) tracker.bounds)) {
            tracker.cancelAll();
            tracker.bounds = it;
        }
        Viewport panelRect = this.viewport.visibleRect;
        RemoteDisplayPanel panel = this.remoteDisplayPanel;
        panel.displayRect = panelRect;
        panel.viewWidth = f;
        panel.viewHeight = f2;
        ScreenOrientation orientation;
        // A square view counts as landscape. On an orientation change the panel drops its cached
        // layout, rebuilds its pads and reports the new layout.
        if (f >= f2) {
            orientation = ScreenOrientation.LANDSCAPE;
        } else {
            orientation = ScreenOrientation.PORTRAIT;
        }
        if (orientation != panel.orientation) {
            panel.orientation = orientation;
            panel.cachedLayout = null;
            panel.rebuildPads();
            panel.applyOrientation();
            panel.listener.dispatchLayout(panel.currentLayout());
        }
        panel.canvasView.invalidate();
        panel.positionHandle();
        updateTransform();
    }

    /**
     * Runs only once, because inputActive is never cleared. It cancels pendingDismissTask and
     * posts a UiTask to the handler instead of running it inline.
     */
    public final void scheduleExit() {
        if (this.inputActive) {
            return;
        }
        this.inputActive = true;
        this.handler.removeCallbacks(this.pendingDismissTask);
        this.handler.post(new UiTask(this, (byte) 6));
    }

    public final void moveCursorBy(float dx, float dy, long elapsed) {
        // Speed is the move distance in dp divided by elapsed, with elapsed floored at 1 so it is
        // never divided by zero.
        float speed = (float) Math.hypot(dx, dy) / this.density / (elapsed < 1L ? 1L : elapsed);
        // Pointer acceleration: faster swipes move the cursor further, capped at 2.6x
        float acceleration;
        // The first check fails for NaN and infinity, which then get a factor of 1. Example: dx 30
        // and dy 40 px at density 2 over 10 units give a speed of 2.5, so the factor is 1 +
        // 1.1*2.35 = 3.59, capped at 2.6. A speed of 0.5 gives 1.385.
        if (Math.abs(speed) <= Float.MAX_VALUE && !(speed <= 0.15f)) {
            acceleration = (speed - 0.15f) * 1.1f + 1.0f;
            if (acceleration > 2.6f) {
                acceleration = 2.6f;
            }
        } else {
            acceleration = 1.0f;
        }
        ZoomState zoom = this.viewport;
        Viewport visible = zoom.visibleRect;
        Float zero = 0.0f;
        FloatPair delta;
        if (visible.isEmpty()) {
            delta = new FloatPair(zero, zero);
        } else {
            // The delta is normalized to the visible rect's size. At factor 1, a 108px move in a
            // 1080px-wide rect shifts cursorX by 0.1.
            Float normalizedX = dx * acceleration / visible.width;
            Float normalizedY = dy * acceleration / visible.height;
            delta = new FloatPair(normalizedX, normalizedY);
        }
        float moveX = ((Number) delta.first).floatValue();
        float moveY = ((Number) delta.second).floatValue();
        setCursorPosition(ColorResources.clamp(this.cursorX + moveX, 0.0f, 1.0f), ColorResources.clamp(this.cursorY + moveY, 0.0f, 1.0f));
        // While zoomed or while the keyboard covers part of the screen, the zoom state follows the
        // cursor with a 48dp margin. The transform is reapplied only when zoomAt reports a change.
        if ((zoom.isZoomed() || this.keyboardInset > 0) && zoom.zoomAt(this.cursorX, this.cursorY, toPixels(48.0f))) {
            updateTransform();
        }
        float newX = this.cursorX;
        float newY = this.cursorY;
        // The encoder receives the absolute normalized position, and scheduleRender batches the
        // send.
        this.eventEncoder.movePointer(newX, newY);
        scheduleRender();
    }

    /**
     * Applies a host config message. It sets up the key bar and keymap for the host platform and
     * reads the pointer-delta and gamepad-sync levels. It also resets pointer state on a size
     * change, refreshes the display list and selection, and shows the first-use guide once.
     */
    public final void applyConfig(ConfigMessage message) {
        String hostPlatform = message.getHostPlatform();
        ExtraKeyBar keyBar = this.extraKeyBar;
        boolean macHost = hostPlatform.equals("macos");
        // The key bar is rebuilt when the mac flag changes or when its key row is still empty, as
        // on the first config.
        if (macHost != keyBar.macLayout || ((LinearLayout) keyBar.keyRow).getChildCount() <= 0) {
            keyBar.macLayout = macHost;
            keyBar.rebuild();
        }
        String hostPlatform1 = message.getHostPlatform();
        KeymapRegistry registry = this.keymapRegistry;
        // Goes from platform to layout name to layout. If any step is missing, the mappings fall
        // back to an empty map.
        KeymapLayout layout = registry.find((String) registry.platformLayouts.get(hostPlatform1));
        Map mappings;
        if (layout != null) {
            mappings = layout.mappings;
        } else {
            mappings = null;
        }
        if (mappings == null) {
            mappings = MapDefaults.EMPTY;
        }
        InputState keymap = this.keymapState;
        // When the mapping changes, the keymap's set is cleared and every held key is released, so
        // no key stays down under the old mapping.
        if (!mappings.equals((Map) keymap.first)) {
            keymap.first = mappings;
            ((LinkedHashSet) keymap.second).clear();
            HashMap held = this.heldKeys;
            if (!held.isEmpty()) {
                // Release keys still held under the previous keymap
                Iterable heldEvents = held.values();
                ArrayList releases = new ArrayList<>(IterableUtils.sizeOrDefault(heldEvents));
                for (KeyDownEvent event : (Iterable<KeyDownEvent>) heldEvents) {
                    releases.add(new KeyUpEvent(event.keyCode, event.key, event.code));
                }
                sendMessages(releases);
                held.clear();
            }
        }
        RemoteControlConfig remoteControl = message.getRemoteControl();
        // A missing remote-control section counts as level 0, so both features need an explicit
        // level of at least 1.
        this.pointerDeltaSupported = (remoteControl != null ? remoteControl.getPointerDelta() : 0) >= 1;
        RemoteControlConfig remoteControl1 = message.getRemoteControl();
        boolean syncEnabled;
        if ((remoteControl1 != null ? remoteControl1.getGamepadSync() : 0) >= 1) {
            syncEnabled = true;
        } else {
            syncEnabled = false;
        }
        this.gamepadSyncEnabled = syncEnabled;
        if (!syncEnabled) {
            this.gamepadSyncStarted = false;
            this.gamepadSyncPending = false;
            this.handler.removeCallbacks(this.gamepadSyncRunnable);
        } else if (!this.gamepadSyncStarted) {
            this.gamepadSyncStarted = true;
            sendClipboardText();
        }
        ImageView gameButton = this.controlPanel.gameButton;
        int gameVisibility;
        if (this.pointerDeltaSupported) {
            gameVisibility = 0;
        } else {
            gameVisibility = 8;
        }
        if (gameButton.getVisibility() != gameVisibility) {
            gameButton.setVisibility(gameVisibility);
            this.controlPanel.relayout();
        }
        if (!this.pointerDeltaSupported && this.gameMode) {
            setGameMode(false);
        }
        // The old size is compared before remoteWidth and remoteHeight are overwritten, so a
        // resized host stops dragging and clears pointer state.
        if (this.remoteWidth != message.getWidth() || this.remoteHeight != message.getHeight()) {
            PointerTracker tracker = this.dragController;
            if (tracker.state != DragState.IDLE || tracker.pointerCount > 0) {
                tracker.stop();
            }
            clearPointerState();
        }
        this.remoteWidth = message.getWidth();
        this.remoteHeight = message.getHeight();
        RemoteViewConfig remoteView = message.getRemoteView();
        List displayList;
        if (remoteView != null) {
            displayList = remoteView.getDisplays();
        } else {
            displayList = null;
        }
        if (displayList == null) {
            displayList = ListDefaults.EMPTY;
        }
        this.displays = displayList;
        ArrayList ids = new ArrayList<>(IterableUtils.sizeOrDefault(displayList));
        Iterator iterator = displayList.iterator();
        while (iterator.hasNext()) {
            ids.add(((RemoteDisplayInfo) iterator.next()).getId());
        }
        // When the saved id is absent, the primary display's non-null id wins. Otherwise the first
        // display's id is used, and with no displays the selection becomes null.
        if (!ids.contains(this.selectedDisplayId)) {
            // Fall back to the primary display, else the first one
            Iterator candidates = this.displays.iterator();
            Object candidate;
            do {
                if (!candidates.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = candidates.next();
            } while (!((RemoteDisplayInfo) candidate).getPrimary());
            RemoteDisplayInfo primary = (RemoteDisplayInfo) candidate;
            String id;
            if (primary == null || (id = primary.getId()) == null) {
                RemoteDisplayInfo first = (RemoteDisplayInfo) ListUtils.firstOrNull(this.displays);
                if (first != null) {
                    id = first.getId();
                } else {
                    id = null;
                }
            }
            this.selectedDisplayId = id;
        }
        this.controlPanel.displaysButton.setVisibility(0);
        this.controlPanel.relayout();
        // guideShown limits the guide to once per overlay instance. The
        // "remote_control_guide_hidden" flag in "display_prefs" suppresses it completely.
        if (!this.guideShown) {
            this.guideShown = true;
            if (!this.activityContext.getSharedPreferences("display_prefs", 0).getBoolean("remote_control_guide_hidden", false)) {
                RemoteStateTask onDismiss = new RemoteStateTask(this, (byte) 3);
                FrameLayout root = this.container;
                Context context = root.getContext();
                FrameLayout overlay = new FrameLayout(context);
                overlay.setBackgroundColor(Color.argb(170, 0, 0, 0));
                overlay.setElevation(LayoutUtils.dp(context, 20.0f));
                overlay.setClickable(true);
                overlay.setFocusable(true);
                LinearLayout card = new LinearLayout(context);
                card.setOrientation(1);
                card.setBackground(Ui.roundedBackground(Color.rgb(28, 28, 32), LayoutUtils.dp(context, 22.0f), Ui.BORDER, LayoutUtils.dp(context, 1.0f)));
                card.setPadding(LayoutUtils.dp(context, 22.0f), LayoutUtils.dp(context, 22.0f), LayoutUtils.dp(context, 22.0f),
                        LayoutUtils.dp(context, 16.0f));
                String title = context.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_title);
                card.addView(Ui.textView(context, title, 19.0f, 0, 8));
                String subtitle = context.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_subtitle);
                int mutedColor = Ui.TEXT_MUTED;
                TextView subtitleView = Ui.textView(context, subtitle, 13.0f, mutedColor, 16);
                LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
                subtitleParams.topMargin = LayoutUtils.dp(context, 4.0f);
                card.addView(subtitleView, subtitleParams);
                card.addView(LayoutUtils.guideRow(context, net.obvolia.anydisplay.nogms.R.drawable.ic_rc_touch,
                        net.obvolia.anydisplay.nogms.R.string.rc_mode_touch,
                        net.obvolia.anydisplay.nogms.R.string.rc_guide_touch_body));
                card.addView(LayoutUtils.guideRow(context, net.obvolia.anydisplay.nogms.R.drawable.ic_rc_mouse,
                        net.obvolia.anydisplay.nogms.R.string.rc_mode_mouse,
                        net.obvolia.anydisplay.nogms.R.string.rc_guide_mouse_body));
                card.addView(LayoutUtils.guideRow(context, net.obvolia.anydisplay.nogms.R.drawable.ic_rc_game,
                        net.obvolia.anydisplay.nogms.R.string.rc_guide_game_title,
                        net.obvolia.anydisplay.nogms.R.string.rc_guide_game_body));
                CheckBox box = new CheckBox(context);
                box.setText(context.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_dont_show));
                box.setTextColor(mutedColor);
                box.setTextSize(14.0f);
                int[] colors = new int[2];
                // The checked state gets the accent colour and every other state gets the muted
                // colour. The empty state array matches anything, so it must come last.
                int[][] states = {{android.R.attr.state_checked}, new int[0]};
                int accent = colors[0] = Ui.ACCENT;
                colors[1] = mutedColor;
                box.setButtonTintList(new ColorStateList(states, colors));
                LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(-2, -2);
                boxParams.topMargin = LayoutUtils.dp(context, 12.0f);
                card.addView(box, boxParams);
                TextView okButton = new TextView(context);
                okButton.setText(context.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_ok));
                okButton.setTextColor(-1);
                okButton.setTextSize(16.0f);
                okButton.setGravity(17);
                okButton.setTypeface(Typeface.create("sans-serif-medium", 0));
                okButton.setBackground(Ui.stateList(Ui.roundedBackground(accent, LayoutUtils.dp(context, 14.0f), null, 0),
                        Ui.roundedBackground(-1, LayoutUtils.dp(context, 14.0f), null, 0)));
                okButton.setClickable(true);
                okButton.setFocusable(true);
                int buttonHeight = LayoutUtils.dp(context, 50.0f);
                LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-1, buttonHeight);
                okParams.topMargin = LayoutUtils.dp(context, 10.0f);
                card.addView(okButton, okParams);
                ScrollView scrollView = new ScrollView(context);
                scrollView.setFillViewport(false);
                scrollView.addView(card);
                // The card width is the smaller of 400dp and the screen width minus 32dp. It sits
                // in a ScrollView so long guide text can scroll on short screens.
                int width = Math.min(LayoutUtils.dp(context, 400.0f),
                        context.getResources().getDisplayMetrics().widthPixels - LayoutUtils.dp(context, 32.0f));
                android.widget.FrameLayout.LayoutParams scrollParams = new android.widget.FrameLayout.LayoutParams(width, -2, 17);
                scrollParams.topMargin = LayoutUtils.dp(context, 16.0f);
                scrollParams.bottomMargin = LayoutUtils.dp(context, 16.0f);
                overlay.addView(scrollView, scrollParams);
                root.addView(overlay, new android.widget.FrameLayout.LayoutParams(-1, -1));
                overlay.setAlpha(0.0f);
                overlay.animate().alpha(1.0f).setDuration(180L).start();
                // The OK listener receives the checkbox, root and overlay, so it can act on the
                // "don't show" choice and remove the overlay before running onDismiss.
                okButton.setOnClickListener(new GuideDismissListener(box, context, overlay, root, onDismiss, (byte) 1));
                this.guideOverlay = overlay;
            }
        }
    }

    /**
     * No-op when the value is unchanged. Every real change ends with refreshLayoutState.
     */
    public final void setKeyboardInset(int inset) {
        int previous = this.keyboardInset;
        if (inset == previous) {
            return;
        }
        boolean wasVisible = previous > 0;
        this.keyboardInset = inset;
        if (inset > 0) {
            this.keyboardSeen = true;
        }
        // The keyboard was dismissed by the system: leave text input mode
        if (wasVisible && inset == 0 && this.keyboardOpen && this.keyboardSeen) {
            RemoteInputConnection connection = this.inputView.connection;
            if (connection != null) {
                connection.finishComposingText();
            }
            this.keyboardOpen = false;
            this.inputView.setActive(false);
            setWindowFlagsForInput(false);
            ((LinkedHashMap) this.pressedKeys.first).clear();
            ((LinkedHashMap) this.pressedKeys.second).clear();
            this.extraKeyBar.bind(this.pressedKeys);
            this.extraKeyBar.setStatus("");
            this.controlPanel.updateKeyboardButton(false);
        }
        refreshLayoutState();
    }

    /**
     * Serializes the panel's profiles to UTF-8 JSON and sends them through the activity's webcam
     * session on the main dispatcher. The pending flag and any queued gamepadSyncRunnable are
     * cleared first, even when the payload is too large or no session exists.
     */
    public final void sendClipboardText() {
        if (!this.gamepadSyncEnabled || this.disposed) {
            return;
        }
        this.gamepadSyncPending = false;
        this.handler.removeCallbacks(this.gamepadSyncRunnable);
        String jsonText = this.remoteDisplayPanel.profiles.toJson();
        byte[] bytes = jsonText.getBytes(TextCharsets.UTF_8);
        // Payloads above 256 KiB are not sent
        if (bytes.length > 262144) {
            return;
        }
        DisplayActivity target = this.session.activity;
        WebcamSession session = target.webcamSession;
        if (session == null) {
            return;
        }
        Coroutines.launch(target.scope, DispatchersMain.MAIN, new WebcamSendTask(session, jsonText, null, (byte) 7), 2);
    }

    /**
     * Stops touch, drag and pointer tracking and cancels the frame callback and the stop and
     * release tasks. It then builds one batch in order: key-ups for every held key, drained
     * pending events, and a mouse-up if one is pending.
     */
    public final void resetState() {
        this.touchController.reset();
        this.dragController.stop();
        clearPointerState();
        cancelFrameCallback();
        this.handler.removeCallbacks(this.stopTask);
        this.handler.removeCallbacks(this.releaseTask);
        ArrayList motions = new ArrayList<>();
        ((LinkedHashSet) this.keymapState.second).clear();
        Iterable heldEvents = this.heldKeys.values();
        ArrayList releases = new ArrayList<>(IterableUtils.sizeOrDefault(heldEvents));
        for (KeyDownEvent held : (Iterable<KeyDownEvent>) heldEvents) {
            releases.add(new KeyUpEvent(held.keyCode, held.key, held.code));
        }
        CollectionUtils.addAll(motions, releases);
        this.heldKeys.clear();
        CollectionUtils.addAll(motions, this.pendingEvents.drain());
        if (this.resetPending) {
            this.resetPending = false;
            motions.add(new MouseUpEvent(0));
        }
        // An empty batch is still sent when the encoder holds a pending position or buttons, or a
        // delta of at least one whole unit. Fractional deltas truncate to 0 in this check.
        if (motions.isEmpty()) {
            EventEncoder encoder = this.eventEncoder;
            if (encoder.pendingPosition == null && encoder.pendingButtons == null && (int) encoder.deltaX == 0 && (int) encoder.deltaY == 0) {
                return;
            }
        }
        sendMessages(motions);
    }

    /**
     * Cancels the gesture tracker's active pointers and empties the gesture state's set.
     */
    public final void clearPointerState() {
        this.pointerRegion.cancelAll();
        ((LinkedHashSet) this.gestureState.second).clear();
    }

    /**
     * Posts at most one renderTask, 16ms later. Further calls in that window add nothing, so rapid
     * cursor moves are batched.
     */
    public final void scheduleRender() {
        if (this.renderScheduled || this.disposed) {
            return;
        }
        this.renderScheduled = true;
        this.handler.postDelayed(this.renderTask, 16L);
    }

    /**
     * Cancels any pending renderTask before encoding. A null encoding means there is nothing to
     * send. The encoded text is submitted with a success handler and two action handlers bound to
     * the activity.
     */
    public final void sendMessages(List messages) {
        if (this.disposed) {
            return;
        }
        this.handler.removeCallbacks(this.renderTask);
        this.renderScheduled = false;
        String encoded = this.eventEncoder.encode(messages);
        if (encoded == null) {
            return;
        }
        DisplayActivity target = this.session.activity;
        ColorResources.submit(encoded,
                new SuccessHandler(target, (byte) 3),
                new ActionHandler(target, (byte) 23),
                new ActionHandler(target, (byte) 24));
    }

    /**
     * Callers pass values already clamped to 0..1. The cursor image is redrawn at once.
     */
    public final void setCursorPosition(float x, float y) {
        this.cursorX = x;
        this.cursorY = y;
        updateCursorPosition();
    }

    /**
     * Acts only on a real change and pushes the new readiness to any active session.
     */
    public final void setBlocked(boolean blocked) {
        if (this.inputBlocked == blocked) {
            return;
        }
        this.inputBlocked = blocked;
        EventSink2 sink = this.activeSession;
        if (sink != null) {
            sink.setEnabled(isInputReady());
        }
    }

    /**
     * A request is honoured only with pointer-delta support, so z=true without it has the same
     * effect as z=false. Switching resets touch, drag and pointer state. Entering game mode also
     * drops any zoom and pan back to scale 1, and a toast shows the result.
     */
    public final void setGameMode(boolean z) {
        boolean requested = z && this.pointerDeltaSupported;
        if (this.gameMode == requested) {
            return;
        }
        this.touchController.reset();
        this.dragController.stop();
        clearPointerState();
        this.gameMode = requested;
        this.controlPanel.updateGameButton(requested);
        if (requested) {
            ZoomState zoom = this.viewport;
            if (zoom.isZoomed()) {
                zoom.scale = 1.0f;
                zoom.panX = 0.0f;
                zoom.panY = 0.0f;
                zoom.applyBounds();
                updateTransform();
            }
        }
        updateCursorPosition();
        DisplayActivity context = this.activityContext;
        String message = context.getString(net.obvolia.anydisplay.nogms.R.string.rc_game_mode) + " " + context.getString(requested ? net.obvolia.anydisplay.nogms.R.string.rc_game_mode_on : net.obvolia.anydisplay.nogms.R.string.rc_game_mode_off);
        showToast(message);
    }

    /**
     * Passing true clears the flag and passing false sets it. False is used at construction and
     * whenever text input ends.
     */
    public final void setWindowFlagsForInput(boolean enabled) {
        // 131072 is WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        this.activity.getWindow().setFlags(enabled ? 0 : 131072, 131072);
    }

    /**
     * Each call cancels the old hide timer and any running fade. Repeated toasts therefore replace
     * the text and restart the 900ms timer.
     */
    public final void showToast(String message) {
        this.handler.removeCallbacks(this.toastHideTask);
        this.toastView.animate().cancel();
        this.toastView.setText(message);
        this.toastView.setAlpha(1.0f);
        this.toastView.setVisibility(0);
        this.handler.postDelayed(this.toastHideTask, 900L);
    }

    /**
     * Tears down the cursor fade, the session, input state and text input in that order. It then
     * shows a dialog without a spinner that has only a close button running task2. A null str uses
     * the default ended message.
     */
    public final void showEndedDialog(String str, Task2 task2) {
        removeCursorFade(false);
        closeSession(false);
        resetState();
        resetInput();
        DisplayActivity context = this.activityContext;
        String title = context.getString(net.obvolia.anydisplay.nogms.R.string.rc_status_ended_title);
        String body = str == null ? context.getString(net.obvolia.anydisplay.nogms.R.string.rc_status_ended_message) : str;
        showDialog(false, title, body, new FloatPair(context.getString(net.obvolia.anydisplay.nogms.R.string.rc_close), task2), null);
    }

    /**
     * Replaces any current hint. Its top margin is 16dp plus hintTopOffset, and its width is the
     * smaller of 420dp and the screen width minus 32dp. It fades in over 180ms and hintDismissTask
     * runs after duration, unless hideHint cancels it first.
     */
    public final void showHint(long duration, String message) {
        if (this.disposed) {
            return;
        }
        hideHint();
        this.hintText = message;
        DisplayActivity context = this.activityContext;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        layout.setBackground(Ui.roundedBackground(Color.argb(240, 22, 22, 26), toPixels(16.0f), Ui.BORDER, toPixels(1.0f)));
        layout.setPadding(toPixels(18.0f), toPixels(14.0f), toPixels(18.0f), toPixels(14.0f));
        layout.setElevation(toPixels(14.0f));
        layout.setClickable(true);
        layout.setOnClickListener(new HintClickListener(this, (byte) 1));
        layout.addView(Ui.textView(context, message, 14.0f, 0, 24));
        int width = Math.min(toPixels(420.0f), context.getResources().getDisplayMetrics().widthPixels - toPixels(32.0f));
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(width, -2, 49);
        layoutParams.topMargin = toPixels(16.0f) + this.hintTopOffset;
        this.container.addView(layout, layoutParams);
        layout.setAlpha(0.0f);
        layout.animate().alpha(1.0f).setDuration(180L).start();
        this.hintLayout = layout;
        this.handler.postDelayed(this.hintDismissTask, duration);
    }

}
