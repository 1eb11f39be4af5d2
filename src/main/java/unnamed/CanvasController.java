/*
 * Drives a full-screen remote control surface. It letterboxes a remote display's view inside a
 * container, zooms and pans that view through a ZoomTransform, and turns touch, mouse and keyboard
 * activity into event batches posted on the "desktop-input" channel. The constructor builds the
 * overlay views (touch layer, cursor, toast, hidden text input view, key toolbar, sidebar with the
 * stats row) and wires their listeners back to this object. setContentSize and the keyboard inset
 * methods feed computeContentBounds; ZoomTransform animates toward that area, and
 * updateCursorTransform then applies the scale and translation to the target view. Motion and key
 * events accumulate and leave through scheduleFlush's 16 ms timer or straight through sendEvents,
 * and dispose must come last because sendEvents ignores every call once disposed is set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function0;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;
import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;
import net.obvolia.anydisplay.protocol.RemoteViewConfig;

public final class CanvasController {
    public final DisplayActivity activity;
    public final FrameLayout container;
    public final View target;
    public final DisplayBridge callbacks;
    public final DisplayActivity context;
    public final float density;
    public final Handler handler;
    /**
     * Collects pointer motion and scroll between sends. sendEvents drains it in front of each
     * batch, and its touch and scroll values decide whether sendPendingEvents sends at all.
     */
    public final ScrollAccumulator motionState;
    /**
     * Maps normalized cursor coordinates to container points and holds the content's current
     * bounds, the target viewport, the scale and the pan offset. While current is empty, the
     * transform and cursor updates below skip their work.
     */
    public final ZoomTransform viewportAnimator;
    public final SoftModifiers inputState;
    /**
     * Key-down events in insertion order. sendPendingEvents turns each one into a matching key-up
     * and then empties the map.
     */
    public final LinkedHashMap eventQueue;
    public final KeyProfiles platformRegistry;
    /**
     * Holds the active key mapping (values) and a set of keys. applyConfig swaps the mapping and
     * clears the set, and sendPendingEvents also clears the set.
     */
    public final HardwareKeyState displayState;
    /**
     * Key-down events still held on the remote side. applyConfig (on a mapping change) and
     * sendPendingEvents release them with key-ups built from the same mods, code and key.
     */
    public final HashMap pendingEvents;
    /**
     * Cursor position in normalized content coordinates, starting at 0.5, the content centre.
     * onFling clamps both values to 0..1.
     */
    public float cursorX;
    public float cursorY;
    public List displays;
    public String selectedDisplayId;
    /**
     * Size of the available area in pixels, set by setContentSize. It is zero until then, which
     * makes refreshKeyboardState skip all viewport work.
     */
    public float viewWidth;
    public float viewHeight;
    /**
     * Bottom inset in pixels taken by the system keyboard, zero when closed. updateKeyboardInset
     * reports gaps of 80 dp or less as zero.
     */
    public int keyboardInset;
    public boolean ready;
    public boolean captureEnabled;
    public boolean flagT;
    public boolean warmUp;
    public boolean inputBlocked;
    /**
     * Once true, sendEvents, scheduleFlush and showBanner return at once.
     */
    public boolean disposed;
    public final View touchLayer;
    public final ImageView cursorView;
    public final TextView toastView;
    public final KeyboardInputView inputWrapper;
    public final VirtualKeyboard toolbar;
    public final RemoteControlToolbar sidebar;
    public final ConnectionStatsOverlay statusPill;
    public GlobalLayoutHandler layoutListener;
    public final TouchGestureHandler gestureHandler;
    /**
     * True while the keyboard is open and the one-time pan that brings the cursor into view has
     * run. refreshKeyboardState clears it when the keyboard closes, so the next opening pans
     * again.
     */
    public boolean panPending;
    public final Rect visibleFrame;
    public final RemoteControlTask flushTask;
    public final RemoteControlTask pendingTask;
    public final RemoteControlTask dismissDialogTask;
    public final RemoteControlTask removeTask;
    public final RemoteControlTask hideToastTask;
    /**
     * Lazily created preferences. The constructor reads "inputMode" from them to restore mouse
     * mode.
     */
    public final Lazy prefsHolder;
    /** The same lazy preferences (display_prefs) under the name the toolbar's listener uses. */
    public final Lazy prefs;
    /**
     * Limits the guide check in applyConfig to the first config message this controller receives.
     */
    public boolean guideShown;
    /**
     * Set by scheduleUpdate, which returns early while it is true. It is also one of the three
     * conditions in isInteractive.
     */
    public boolean active;
    public boolean mouseMode;
    public final RemoteControlTask dismissBannerTask;
    public final FlingFrameCallback frameCallback;
    public float flingX;
    public float flingY;
    public float velocityX;
    public float velocityY;
    public long lastFlingTime;
    /**
     * True while frameCallback is registered with the Choreographer. sendPendingEvents unregisters
     * the callback and clears this flag.
     */
    public boolean frameScheduled;
    /**
     * The open popup menu or null. dismissMenu clears it, and setInputBlocked tells the menu when
     * interactivity changes.
     */
    public EventChannel popupMenu;
    public FrameLayout overlayView;
    public LinearLayout dialogLayout;
    public String bannerText;
    /**
     * Extra pixels added to the banner's 16 dp top margin.
     */
    public int bannerOffset;
    public LinearLayout bannerLayout;
    public FrameLayout guideLayout;
    public DisplayActionTask2 menuHolder;
    public DisplayActionTask2 rightPanelHolder;
    public DisplayActionTask2 leftPanelHolder;
    /**
     * Latches true the first time a positive keyboard inset arrives. Only after that does
     * setKeyboardInset treat a drop to zero as the user closing the keyboard.
     */
    public boolean keyboardShown;
    /**
     * Whether text input through the system keyboard is requested. The key toolbar shows only when
     * this is true and the inset is positive.
     */
    public boolean imeVisible;
    /**
     * When true, sendPendingEvents appends a ButtonUpEvent(0) and clears the flag.
     */
    public boolean pendingReset;
    public boolean flagX;
    /**
     * Guards scheduleFlush so that at most one flushTask is posted at a time. sendEvents and
     * dispose reset it.
     */
    public boolean flushScheduled;

    /**
     * Attaches the overlay views to the container in order, so later views draw above earlier ones
     * of equal elevation. Each listener reaches this controller through a small adapter object,
     * and the saved input mode is restored at the end. removeTask and dismissDialogTask are
     * assigned last, so no step before them may post or cancel those tasks.
     */
    public CanvasController(DisplayActivity activity, FrameLayout container, View target, DisplayBridge callbacks) {
        this.activity = activity;
        this.container = container;
        this.target = target;
        this.callbacks = callbacks;
        this.context = activity;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.handler = new Handler(Looper.getMainLooper());
        this.motionState = new ScrollAccumulator();
        // The transform starts unzoomed at scale 1, with both current and target set to
        // ViewRect.ZERO until setContentSize supplies real bounds.
        ZoomTransform viewportAnimator = new ZoomTransform();
        viewportAnimator.scale = 1.0F;
        ViewRect zoomRect = ViewRect.ZERO;
        viewportAnimator.target = zoomRect;
        viewportAnimator.current = zoomRect;
        this.viewportAnimator = viewportAnimator;
        this.inputState = new SoftModifiers();
        this.eventQueue = new LinkedHashMap();
        // Key profiles are loaded once here; applyConfig later looks them up by host platform.
        this.platformRegistry = KeyProfileStore.load(activity);
        this.displayState = new HardwareKeyState();
        this.pendingEvents = new HashMap();
        this.cursorX = 0.5F;
        this.cursorY = 0.5F;
        this.displays = CollectionsKt.emptyList();
        this.touchLayer = new View(this.context);
        this.cursorView = new ImageView(this.context);
        this.toastView = new TextView(this.context);
        // The text input view is made unfocusable and hidden from accessibility. It only serves as
        // the target for system keyboard input and is later attached at 1x1 pixel with zero alpha.
        KeyboardInputView iv = new KeyboardInputView(this.context);
        iv.setFocusable(false);
        iv.setFocusableInTouchMode(false);
        iv.setImportantForAccessibility(2);
        this.inputWrapper = iv;
        // Each RemoteControlTask field is created once and reused, so handler.removeCallbacks can
        // find and cancel it by identity. The tag byte selects which behavior the task runs.
        this.dismissBannerTask = new RemoteControlTask(this, (byte) 5);
        this.visibleFrame = new Rect();
        this.flushTask = new RemoteControlTask(this, (byte) 6);
        this.pendingTask = new RemoteControlTask(this, (byte) 7);
        this.hideToastTask = new RemoteControlTask(this, (byte) 8);
        // The Choreographer frame callback that sendPendingEvents unregisters when frameScheduled
        // is set.
        this.frameCallback = new FlingFrameCallback(this);
        DisplayTaskProvider be = new DisplayTaskProvider(this, (byte) 3);
        // DisplayTaskProvider with tag 3 supplies the preferences object on the first getValue().
        // prefs aliases the same Lazy, so both fields yield one instance.
        this.prefsHolder = LazyKt.lazy(be);
        this.prefs = this.prefsHolder;
        // The gesture handler gets the platform touch slop in pixels and a 36 dp distance, both
        // already scaled to this screen. Its callbacks come back through a ButtonHolder.
        float touchSlop = (float) ViewConfiguration.get(this.activity).getScaledTouchSlop();
        ButtonHolder handler = new ButtonHolder(this);
        int dp36 = this.dp(36.0F);
        this.gestureHandler = new TouchGestureHandler(handler, touchSlop, dp36);
        this.container.setBackgroundColor(Color.BLACK);
        this.touchLayer.setImportantForAccessibility(2);
        // The full-size touch layer is the bottom overlay. It takes both touch events and generic
        // motion events, such as mouse wheel and hover input.
        this.touchLayer.setOnTouchListener(new PointerEventListener(this));
        this.touchLayer.setOnGenericMotionListener(new ScrollWheelListener(this));
        this.container.addView(this.touchLayer, new FrameLayout.LayoutParams(-1, -1));
        this.cursorView.setImageResource(net.obvolia.anydisplay.nogms.R.drawable.cursor_arrow);
        this.cursorView.setElevation(this.dp(10.0F));
        this.cursorView.setVisibility(View.GONE);
        this.cursorView.setImportantForAccessibility(2);
        // The cursor icon is 26 dp square with top-start gravity, so its translation equals its
        // top-left corner in container coordinates; updateCursorVisibility relies on this.
        this.container.addView(this.cursorView, new FrameLayout.LayoutParams(this.dp(26.0F), this.dp(26.0F), 8388659));
        this.toastView.setTextColor(-1);
        this.toastView.setTextSize(14.0F);
        this.toastView.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.toastView.setPadding(this.dp(14.0F), this.dp(7.0F), this.dp(14.0F), this.dp(7.0F));
        int surface = ThemeUi.SURFACE_COLOR;
        // The toast is a dark translucent rounded pill, centred at the top 20 dp down, and stays
        // hidden until showToast.
        this.toastView.setBackground(ThemeUi.createRoundRectDrawable(Color.argb(220, 12, 12, 14), this.dp(18.0F), ThemeUi.OUTLINE_COLOR, this.dp(1.0F)));
        this.toastView.setElevation(this.dp(12.0F));
        this.toastView.setVisibility(View.GONE);
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(-2, -2, 49);
        toastParams.topMargin = this.dp(20.0F);
        this.container.addView(this.toastView, toastParams);
        this.inputWrapper.setAlpha(0.0F);
        // Passing false sets the window flag from the start. resetInput and setKeyboardInset set
        // it again whenever text input ends.
        this.setSecureFlag(false);
        this.inputWrapper.setListener(new ButtonHolder(this));
        // The input view stays 1x1 pixel at the top-left and fully transparent. It exists only to
        // host an input connection.
        this.container.addView(this.inputWrapper, new FrameLayout.LayoutParams(1, 1, 8388659));
        VirtualKeyboard kb = new VirtualKeyboard(this.activity, new ButtonHolder(this));
        this.toolbar = kb;
        View kbv = (LinearLayout) this.toolbar.toolbar;
        // The key toolbar is pinned to the bottom at 52 dp high and starts hidden.
        // refreshKeyboardState shows it and lifts it by the keyboard inset only while text input
        // is open.
        this.container.addView(kbv, new FrameLayout.LayoutParams(-1, this.toolbar.dp(52.0F), 80));
        kbv.setVisibility(View.GONE);
        RemoteControlToolbar dg = new RemoteControlToolbar(this.container, new ButtonHolder(this));
        this.sidebar = dg;
        ConnectionStatsOverlay pdl = new ConnectionStatsOverlay(this.container, new DisplayTaskProvider(this, (byte) 0));
        this.statusPill = pdl;

        // Move the stats row into the sidebar, right after the drag handle.
        View statusRow = this.statusPill.summaryRow;
        // A view may have only one parent, so the stats row is detached from its current holder
        // before being inserted. If the parent is not a ViewGroup, nothing is detached.
        ViewParent parent = statusRow.getParent();
        ViewGroup statusParent = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
        if (statusParent != null) {
            statusParent.removeView(statusRow);
        }
        ImageView dragHandle = this.sidebar.dragHandle;
        ViewGroup sidebarContainer = this.sidebar.toolbar;
        int handleIndex = sidebarContainer.indexOfChild(dragHandle);
        // If the handle is not a child of the sidebar, indexOfChild gives -1 and the row lands at
        // index 0. The row is 44 dp tall and wraps its width.
        sidebarContainer.addView(statusRow, handleIndex + 1,
                new LinearLayout.LayoutParams(-2, this.sidebar.dpToPx(44.0F)));

        ConnectionStatsOverlay pill = this.statusPill;
        // Starts the pill's dismissRunnable only for a pill that is neither released nor already
        // attached. removeCallbacks before post keeps at most one copy queued.
        if (!pill.released && !pill.attached) {
            pill.attached = true;
            Handler pillHandler = pill.handler;
            Runnable refresh = pill.dismissRunnable;
            pillHandler.removeCallbacks(refresh);
            pillHandler.post(refresh);
        }

        // On API 30 and later, keyboard changes arrive through a window insets listener. Earlier
        // versions use a global layout listener, which dispose removes again.
        if (Build.VERSION.SDK_INT >= 30) {
            DualInsetsListener insetsListener = new DualInsetsListener(this, (byte) 3);
            ViewCompat.setOnApplyWindowInsetsListener(this.container, insetsListener);
        } else {
            this.layoutListener = new GlobalLayoutHandler(this);
            ViewTreeObserver obs = this.container.getViewTreeObserver();
            GlobalLayoutHandler ov = this.layoutListener;
            obs.addOnGlobalLayoutListener(ov);
        }

        // Restore the saved mouse input mode.
        String savedMode = ((SharedPreferences) this.prefsHolder.getValue()).getString("inputMode", null);
        // Only the exact stored value "mouse" switches modes; a missing or different value keeps
        // the gesture handler's default mode.
        if (savedMode != null && savedMode.equals("mouse")) {
            this.mouseMode = true;
            InputMode currentMode = gestureHandler.mode;
            InputMode mouse = InputMode.MOUSE;
            // Resetting before the switch drops any half-finished gesture from the old mode. When
            // the handler is already in mouse mode, nothing is reset.
            if (currentMode != mouse) {
                gestureHandler.reset();
            }

            gestureHandler.mode = mouse;
            sidebar.setTouchMode(true);
            updateCursorVisibility();
        }

        removeTask = new RemoteControlTask(this, (byte) 9);
        dismissDialogTask = new RemoteControlTask(this, (byte) 0);
    }

    /**
     * Derives the keyboard height as the part of the container below the window's visible frame.
     * Example at density 2, container top 0 and height 2000: a visible bottom of 1300 gives 700,
     * which is kept. A visible bottom of 1900 gives 100, under the 160 px (80 dp) floor, so the
     * inset becomes 0. Negative differences also become 0.
     */
    public final void updateKeyboardInset() {
        Rect visibleFrame = new Rect();
        this.container.getWindowVisibleDisplayFrame(visibleFrame);
        int[] location = new int[2];
        this.container.getLocationInWindow(location);
        int screenTop = location[1];
        int viewBottom = screenTop + this.container.getHeight();
        int diff = viewBottom - visibleFrame.bottom;

        int finalDiff = diff >= 0 ? diff : 0;
        int finalInset = finalDiff > this.dp(80.0F) ? finalDiff : 0;

        // setKeyboardInset ignores an unchanged value, so calling this on every layout pass costs
        // only the measurement.
        this.setKeyboardInset(finalInset);
    }

    /**
     * Reconciles the key toolbar, the sidebar and the viewport with the current keyboard state.
     * setKeyboardInset and resetInput call it after changing the inset or imeVisible.
     */
    public final void refreshKeyboardState() {
        // The keyboard counts as open only when text input was requested and a positive inset
        // exists; either condition alone keeps the toolbar hidden.
        boolean imeOpen = this.imeVisible && this.keyboardInset > 0;
        boolean prevVisible = this.panPending;

        if (!imeOpen) {
            this.panPending = false;
        }

        // Toolbar visibility must be set before computeContentBounds runs below, because that
        // method reads it to reserve the toolbar height. The negative translation lifts the
        // bottom-anchored toolbar to sit just above the keyboard; with an inset of 0 it returns to
        // the bottom.
        VirtualKeyboard kb = this.toolbar;
        ((LinearLayout) kb.toolbar).setVisibility(imeOpen ? View.VISIBLE : View.GONE);
        ((LinearLayout) kb.toolbar).setTranslationY(-(float) this.keyboardInset);

        RemoteControlToolbar toolbar = this.sidebar;
        // The panel animates only when the stored state actually changes, so repeated refreshes
        // with the same state do not restart fades.
        if (toolbar.keyboardVisible != imeOpen) {
            toolbar.keyboardVisible = imeOpen;
            // Whichever sidebar form is showing, the expanded root or the compact toolbar, is the
            // one that fades.
            View panel = toolbar.expanded ? (View) toolbar.expandRoot : (View) toolbar.toolbar;
            panel.animate().cancel();
            if (imeOpen) {
                // When the keyboard opens, the panel fades out over 120 ms, then a TaskRunnable
                // with tag 24 runs as the end action with the panel.
                panel.animate().alpha(0.0F).setDuration(120L).withEndAction(new TaskRunnable(toolbar, panel, (byte) 24)).start();
            } else {
                // When the keyboard closes, the panel is reset to transparent but full size and
                // visible, faded in over 160 ms, and clamped back inside the container bounds.
                panel.setAlpha(0.0F);
                panel.setScaleX(1.0F);
                panel.setScaleY(1.0F);
                panel.setVisibility(View.VISIBLE);
                panel.animate().alpha(1.0F).setDuration(160L).start();
                toolbar.clampToBounds();
            }
        }

        // Viewport work needs a known content size (viewWidth > 0) and non-empty current bounds,
        // so nothing moves before setContentSize.
        if (this.viewWidth > 0.0F && !this.viewportAnimator.current.isEmpty()) {
            ZoomTransform vpAnimator = this.viewportAnimator;
            ViewRect currentBounds = vpAnimator.current;
            ViewRect interactiveViewport = this.computeContentBounds();

            // The target viewport becomes the area above the keyboard and the toolbar, as computed
            // by computeContentBounds.
            vpAnimator.animateTo(currentBounds, interactiveViewport);

            // On the first refresh after the keyboard opens, the cursor may be mapped above the
            // target top or below 40 % of the target height. In that case the content is panned so
            // the cursor lands on the 40 % line. Example: target top 0 and height 1000 put the
            // line at 400, so a cursor mapped at 700 gives panBy(0, -300). A cursor mapped at 250
            // is inside the band and is not panned.
            if (imeOpen && !prevVisible) {
                float cx = this.cursorX;
                float cy = this.cursorY;
                if (!vpAnimator.current.isEmpty() && !vpAnimator.target.isEmpty()) {
                    Pair point = vpAnimator.mapPoint(cx, cy);
                    float screenY = ((Number) point.getSecond()).floatValue();
                    ViewRect target = vpAnimator.target;
                    float topThreshold = target.top;
                    float bottomBand = target.height * 0.4F;
                    float keyboardTopY = topThreshold + bottomBand;
                    float prevOffset = vpAnimator.offset;
                    boolean belowVisible = screenY > keyboardTopY;
                    boolean aboveTop = screenY < topThreshold;
                    if (belowVisible || aboveTop) {
                        float dy = keyboardTopY - screenY;
                        vpAnimator.panBy(0.0F, dy);
                    }

                    vpAnimator.zoomAt(cx, cy, 0.0F);
                    Math.abs(prevOffset - vpAnimator.offset);
                }
            } else if (imeOpen) {
                vpAnimator.zoomAt(this.cursorX, this.cursorY, (float) this.dp(48.0F));
            }

            if (imeOpen) {
                // Setting the flag here makes the pan run once per keyboard opening; the check
                // near the top clears it when the keyboard closes.
                this.panPending = true;
            }

            // Applies the new scale and translation to the target view and repositions the cursor
            // icon.
            this.updateCursorTransform();
        }
    }

    /**
     * Returns the top-left-anchored area the content may occupy. It spans the full width, and its
     * height is the view height minus the keyboard inset and, if visible, the 52 dp toolbar, but
     * never less than a quarter of the view height. Example at density 2: height 1000, inset 400
     * and a visible 104 px toolbar give 496. An inset of 800 would give 96, which is raised to
     * 250.
     */
    public final ViewRect computeContentBounds() {
        VirtualKeyboard vk = this.toolbar;
        int toolbarHeight = ((LinearLayout) vk.toolbar).getVisibility() == View.VISIBLE ? vk.dp(52.0F) : 0;
        float bottomGap = this.viewHeight - this.keyboardInset - (float) toolbarHeight;
        float minHeight = this.viewHeight * 0.25F;

        if (bottomGap < minHeight) {
            bottomGap = minHeight;
        }

        return new ViewRect(0.0F, 0.0F, this.viewWidth, bottomGap);
    }

    /**
     * Turns the ZoomTransform state into view properties. The target is scaled by the transform's
     * scale and shifted by the difference between the animated bounds and current. The method
     * returns early while current is empty.
     */
    public final void updateCursorTransform() {
        ZoomTransform vpAnimator = this.viewportAnimator;

        ViewRect source = vpAnimator.current;
        if (source.isEmpty()) {
            return;
        }

        ViewRect viewport = vpAnimator.currentBounds();
        View view = this.target;
        // With the pivot at 0,0 and current matching the laid-out position, as setContentSize
        // passes it, a point d pixels from the target's left edge appears at viewport.left + d *
        // scale.
        view.setPivotX(0.0F);
        view.setPivotY(0.0F);
        view.setScaleX(vpAnimator.scale);
        view.setScaleY(vpAnimator.scale);
        view.setTranslationX(viewport.left - source.left);
        view.setTranslationY(viewport.top - source.top);

        boolean zoomed = vpAnimator.isZoomed();
        RemoteControlToolbar remoteControlToolbar = this.sidebar;
        ImageView fitButton = remoteControlToolbar.fitButton;
        int visibility = zoomed ? View.VISIBLE : View.GONE;
        // The fit button shows only while zoomed. fitToolbarWidth re-measures the sidebar only
        // when the button's visibility actually flips.
        if (fitButton.getVisibility() != visibility) {
            fitButton.setVisibility(visibility);
            remoteControlToolbar.fitToolbarWidth();
        }

        this.updateCursorVisibility();
    }

    /**
     * True only while active, not blocked and not disposed. setInputBlocked passes this value to
     * the open menu.
     */
    public final boolean isInteractive() {
        return this.active && !this.inputBlocked && !this.disposed;
    }

    /**
     * Returns whether a menu was open and passes immediate through to it. The field is cleared
     * after dismiss, so a second call returns false.
     */
    public final boolean dismissMenu(boolean immediate) {
        EventChannel menu = this.popupMenu;
        if (menu == null) {
            return false;
        }

        menu.dismiss(immediate);
        this.popupMenu = null;
        return true;
    }

    /**
     * Builds a one-line centred label with a rounded ripple background in the given color; the
     * white rounded shape is the ripple's second layer. A click calls onClick with no arguments,
     * and its return value is ignored.
     */
    public final TextView createButton(String label, int color, Function0 onClick) {
        TextView tv = new TextView(this.context);
        tv.setText(label);
        tv.setTextColor(-1);
        tv.setTextSize(15.0F);
        tv.setGravity(17);
        tv.setMaxLines(1);
        tv.setTypeface(Typeface.create("sans-serif-medium", 0));

        int surface = ThemeUi.SURFACE_COLOR;
        GradientDrawable base = ThemeUi.createRoundRectDrawable(color, this.dp(14.0F), null, 0);
        GradientDrawable overlay = ThemeUi.createRoundRectDrawable(-1, this.dp(14.0F), null, 0);
        tv.setBackground(ThemeUi.createRippleDrawable(base, overlay));

        tv.setClickable(true);
        tv.setFocusable(true);
        tv.setOnClickListener(v -> onClick.invoke());

        return tv;
    }

    /**
     * Returns false when no overlay is shown. The field is cleared before any animation, so a
     * second call during the fade returns false and cannot remove the view twice.
     */
    public final boolean dismissOverlay(boolean animate) {
        View target = this.overlayView;
        if (target == null) {
            return false;
        }

        this.overlayView = null;
        target.animate().cancel();

        // Without animation the view is removed at once. Otherwise it stops accepting clicks, a
        // touch listener that returns true swallows every touch during the 120 ms fade, and
        // ViewRemover runs as the end action.
        if (!animate) {
            this.container.removeView(target);
            return true;
        }

        target.setClickable(false);
        target.setOnTouchListener((v, event) -> true);

        ViewRemover remover = new ViewRemover(this, target, (byte) 1);
        target.animate().alpha(0.0F).setDuration(120L).withEndAction(remover).start();
        return true;
    }

    /**
     * Converts density-independent units to whole pixels through ThemeUi with the activity
     * context. Every size this class computes goes through it.
     */
    public final int dp(float v) {
        int surface = ThemeUi.SURFACE_COLOR;
        return ThemeUi.dpToPx(this.context, v);
    }

    /**
     * Cancels the pending auto-dismiss first, so it cannot fire later against a replacement
     * banner. The method also works when no banner exists, and it always clears bannerText.
     */
    public final void dismissBanner() {
        this.handler.removeCallbacks(this.dismissBannerTask);
        LinearLayout banner = this.bannerLayout;
        if (banner != null) {
            this.container.removeView(banner);
        }

        this.bannerLayout = null;
        this.bannerText = null;
    }

    /**
     * Ends text input completely: it commits composing text, hides the system keyboard,
     * deactivates the input view, sets the window flag again, and clears the soft modifiers, the
     * toolbar message and queued toolbar messages. It then refreshes with imeVisible false, so the
     * toolbar hides and the pan flag resets.
     */
    public final void resetInput() {
        this.handler.removeCallbacks(removeTask);
        KeyboardInputView kv = this.inputWrapper;
        TextInputConnection rc = kv.connection;
        if (rc != null) {
            rc.finishComposingText();
        }

        this.imeVisible = false;

        Context ctx = this.context;
        InputMethodManager imm = ctx.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(kv.getWindowToken(), 0);
        }

        kv.setActive(false);
        this.setSecureFlag(false);

        SoftModifiers modsState = this.inputState;
        // Both collections in SoftModifiers are cleared before updateModifiers, so the toolbar
        // shows no modifier as held.
        modsState.values.clear();
        modsState.keys.clear();

        VirtualKeyboard vk = this.toolbar;
        vk.updateModifiers(modsState);
        vk.setMessage("");
        ((Handler) vk.mainHandler).removeCallbacksAndMessages(null);

        sidebar.updateKeyboardButton(false);

        this.refreshKeyboardState();
    }

    /**
     * Any non-positive argument returns before anything changes, so the earlier size and layout
     * stay in force.
     */
    public final void setContentSize(float width, float height, int remoteWidth, int remoteHeight) {
        if (width <= 0.0F || height <= 0.0F || remoteWidth <= 0 || remoteHeight <= 0) {
            return;
        }

        this.viewWidth = width;
        this.viewHeight = height;

        // Fit the remote aspect ratio into the available area, centered.
        ViewRect content;
        if (!(width <= 0.0F) && !(height <= 0.0F) && remoteWidth > 0 && remoteHeight > 0) {
            float contentAspect = remoteWidth / (float) remoteHeight;
            float resultWidth, resultHeight;
            // A remote aspect wider than the area fills the width; otherwise the content fills the
            // height. Example: area 1000x600 and remote 1920x1080 give 1.778 > 1.667, so the
            // content is 1000 x 562.5 with a top offset of 18.75.
            if (contentAspect > width / height) {
                resultHeight = width / contentAspect;
                resultWidth = width;
            } else {
                resultWidth = contentAspect * height;
                resultHeight = height;
            }
            content = new ViewRect((width - resultWidth) / 2.0F, (height - resultHeight) / 2.0F, resultWidth, resultHeight);
        } else {
            content = ViewRect.ZERO;
        }

        float targetW = content.width;
        float targetH = content.height;

        if (Float.isNaN(targetW)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round would quietly turn NaN into 0, so NaN raises IllegalArgumentException
        // instead. Rounding half up turns 562.5 into 563.
        int intW = Math.round(targetW);

        if (Float.isNaN(targetH)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        int intH = Math.round(targetH);

        float offsetLeftF = (width - (float) intW) / 2f;
        // Margins are recomputed from the rounded size and truncated toward zero, so (600 - 563) /
        // 2 = 18.5 gives a top of 18 and a left of 0.
        int left = (int) offsetLeftF;

        float offsetTopF = (height - (float) intH) / 2f;
        int top = (int) offsetTopF;

        View container = this.target;
        ViewGroup.LayoutParams raw = container.getLayoutParams();

        // The cast requires that the target's parent gives it FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) raw;

        // Layout params are reassigned only when a value differs, because setLayoutParams requests
        // a new layout pass.
        boolean changed = lp.width != intW ||
                lp.height != intH ||
                lp.leftMargin != left ||
                lp.topMargin != top ||
                lp.gravity != 8388659;

        if (changed) {
            lp.width = intW;
            lp.height = intH;
            lp.gravity = 8388659;
            lp.leftMargin = left;
            lp.topMargin = top;
            lp.setMarginEnd(0);
            lp.bottomMargin = 0;
            container.setLayoutParams(lp);
        }

        // Integer bounds matching the applied margins become the content rect that the transform
        // animates from toward the area left by the keyboard and toolbar.
        ViewRect currentBounds = new ViewRect((float) left, (float) top,
                (float) intW, (float) intH);

        ZoomTransform vpAnimator = this.viewportAnimator;
        ViewRect interactiveViewport = this.computeContentBounds();

        vpAnimator.animateTo(currentBounds, interactiveViewport);
        this.updateCursorTransform();
    }

    /**
     * While active stays true, further calls do nothing. The first call sets it, cancels
     * dismissDialogTask and posts a new tag 3 task, so that work runs on a later main-loop pass
     * rather than inside the caller.
     */
    public final void scheduleUpdate() {
        if (this.active) {
            return;
        }

        this.active = true;

        RemoteControlTask task = this.dismissDialogTask;
        this.handler.removeCallbacks(task);

        RemoteControlTask pendingTask = new RemoteControlTask(this, (byte) 3);
        this.handler.post(pendingTask);
    }

    /**
     * Moves the mouse cursor by a pixel delta with speed-based acceleration. Speed is the delta
     * length in dp per millisecond, with the interval floored at 1 ms. Example at density 2: a
     * delta of (30, 40) over 50 ms is 50 px, 25 dp and 0.5 dp/ms, so the scale is 1 + 0.35 * 1.1 =
     * 1.385. From about 1.6 dp/ms the scale stays at 2.6, and a NaN or infinite speed uses 1.
     */
    public final void onFling(float vxRaw, float vyRaw, long deltaMs) {
        long dtMs = deltaMs < 1L ? 1L : deltaMs;

        float dxPx = vxRaw;
        float dyPx = vyRaw;

        float len = (float) Math.hypot(dxPx, dyPx);
        float velDpPerMs = len / this.density / ((float) dtMs);

        // Speed-dependent pointer acceleration, capped at 2.6x.
        float scale;
        if (!(Math.abs(velDpPerMs) <= Float.MAX_VALUE) || velDpPerMs <= 0.15F) {
            scale = 1.0F;
        } else {
            scale = 1.0F + (velDpPerMs - 0.15F) * 1.1F;
            if (scale > 2.6F) {
                scale = 2.6F;
            }
        }

        ZoomTransform vpAnimator = this.viewportAnimator;
        ViewRect currentBounds = vpAnimator.current;

        float normX, normY;
        // The scaled delta is divided by the current content size to become normalized; with no
        // content bounds yet, the cursor stays put.
        if (currentBounds.isEmpty()) {
            normX = 0.0F;
            normY = 0.0F;
        } else {
            normX = dxPx * scale / currentBounds.width;
            normY = dyPx * scale / currentBounds.height;
        }

        float newX = this.cursorX + normX;
        float newY = this.cursorY + normY;

        float clampedX = RangesKt.coerceIn(newX, 0.0F, 1.0F);
        float clampedY = RangesKt.coerceIn(newY, 0.0F, 1.0F);

        this.setCursorPosition(clampedX, clampedY);

        // While zoomed or with the keyboard open, zoomAt gets the cursor and a 48 dp margin. The
        // view transform is reapplied only when zoomAt returns true.
        if (vpAnimator.isZoomed() || this.keyboardInset > 0) {
            float dp = (float) this.dp(48.0F);
            if (vpAnimator.zoomAt(this.cursorX, this.cursorY, dp)) {
                this.updateCursorTransform();
            }
        }

        ScrollAccumulator motion = this.motionState;
        float cursorX = this.cursorX;
        float cursorY = this.cursorY;
        // The new position is recorded as the motion accumulator's anchor, and scheduleFlush then
        // coalesces sends to one per 16 ms.
        motion.setAnchor(cursorX, cursorY);

        this.scheduleFlush();
    }

    /**
     * Adapts to a host config message. It rebuilds the key row when the "macos" match differs from
     * the toolbar's flag or the row is empty, then swaps the hardware key mapping. It also
     * replaces the display list and fixes the selected display, and on the first message shows the
     * guide unless the user has hidden it.
     */
    public final void applyConfig(ConfigMessage message) {
        String hostPlatform = message.getHostPlatform();
        VirtualKeyboard vk = this.toolbar;

        boolean isMac = hostPlatform.equals("macos");
        if (isMac != vk.dirty || ((LinearLayout) vk.keysRow).getChildCount() <= 0) {
            vk.dirty = isMac;
            vk.rebuildKeys();
        }

        String platform = message.getHostPlatform();
        KeyProfiles registry = this.platformRegistry;

        // The host platform string picks a profile name, and findProfile turns that name into a
        // profile. A missing step anywhere ends in an empty mapping.
        String profileName = (String) registry.osMap.get(platform);

        KeyProfile profile = registry.findProfile(profileName);
        Map bindings = null;
        if (profile != null) {
            bindings = profile.mappings;
        }

        if (bindings == null) {
            bindings = MapsKt.emptyMap();
        }

        HardwareKeyState ds = this.displayState;
        // Map equality compares contents, so an identical mapping changes nothing. On a real
        // change, held keys are released with key-ups before pendingEvents is emptied, so no key
        // stays down on the host under the old mapping.
        if (!bindings.equals(ds.values)) {
            ds.values = bindings;
            ds.keys.clear();

            HashMap pending = this.pendingEvents;
            if (!pending.isEmpty()) {
                Iterable pendingValues = pending.values();
                int pendingCapacity = CollectionsKt.collectionSizeOrDefault(pendingValues, 10);
                ArrayList events = new ArrayList(pendingCapacity);

                for (Object value : pendingValues) {
                    KeyDownEvent event = (KeyDownEvent) value;
                    events.add(new KeyUpEvent(event.mods, event.code, event.key));
                }

                this.sendEvents(events);
                pending.clear();
            }
        }

        RemoteViewConfig rvc = message.getRemoteView();
        List remoteDisplays = null;
        if (rvc != null) {
            remoteDisplays = rvc.getDisplays();
        }

        if (remoteDisplays == null) {
            remoteDisplays = CollectionsKt.emptyList();
        }

        this.displays = remoteDisplays;
        int idCapacity = CollectionsKt.collectionSizeOrDefault(remoteDisplays, 10);
        ArrayList ids = new ArrayList(idCapacity);
        Iterator iter = remoteDisplays.iterator();

        while (iter.hasNext()) {
            RemoteDisplayInfo display = (RemoteDisplayInfo) iter.next();
            String id = display.getId();
            ids.add(id);
        }

        // Fall back to the primary display, then to the first one.
        if (!ids.contains(this.selectedDisplayId)) {
            // Runs whenever the selection is not in the new id list, which covers a null selection
            // unless some id is null. Example: with displays A and B and only B primary, selection
            // "C" becomes B. With no primary it becomes A, and an empty list yields null.
            Iterator search = this.displays.iterator();
            Object primary = null;
            while (search.hasNext()) {
                Object element = search.next();
                RemoteDisplayInfo display = (RemoteDisplayInfo) element;
                if (display.getPrimary()) {
                    primary = element;
                    break;
                }
            }

            RemoteDisplayInfo primaryDisplay = (RemoteDisplayInfo) primary;

            String resolvedId = null;
            if (primaryDisplay != null) {
                resolvedId = primaryDisplay.getId();
            }
            if (resolvedId == null) {
                RemoteDisplayInfo firstDisplay = (RemoteDisplayInfo) CollectionsKt.firstOrNull(this.displays);
                if (firstDisplay != null) {
                    resolvedId = firstDisplay.getId();
                }
            }
            selectedDisplayId = resolvedId;
        }
        RemoteControlToolbar tb = this.sidebar;
        // The monitor button is made visible on every config message, and the sidebar width is
        // refit afterwards.
        tb.monitorButton.setVisibility(View.VISIBLE);
        tb.fitToolbarWidth();

        // guideShown limits the check to once per controller, and the stored
        // "remote_control_guide_hidden" choice suppresses the guide for later controllers too.
        if (guideShown) {
            return;
        }

        guideShown = true;
        SharedPreferences displayPrefs = context.getSharedPreferences("display_prefs", Context.MODE_PRIVATE);
        boolean remember = displayPrefs.getBoolean("remote_control_guide_hidden", false);
        if (remember) {
            return;
        }
        DisplayTaskProvider done = new DisplayTaskProvider(this, (byte) 2);

        FrameLayout root = container;
        Context guideContext = root.getContext();
        // The guide is a full-screen dimmed overlay raised by 20 dp of elevation. Because it is
        // clickable and focusable, it consumes taps before they reach the touch layer beneath.
        FrameLayout overlay = new FrameLayout(guideContext);
        overlay.setBackgroundColor(Color.argb(170, 0, 0, 0));
        overlay.setElevation(ThemeUi.dpToPx(guideContext, 20.0F));
        overlay.setClickable(true);
        overlay.setFocusable(true);

        LinearLayout card = new LinearLayout(guideContext);
        card.setOrientation(LinearLayout.VERTICAL);

        int surface = ThemeUi.SURFACE_COLOR;
        card.setBackground(ThemeUi.createRoundRectDrawable(Color.rgb(28, 28, 32), ThemeUi.dpToPx(guideContext, 22.0F), ThemeUi.OUTLINE_COLOR, ThemeUi.dpToPx(guideContext, 1.0F)));
        card.setPadding(ThemeUi.dpToPx(guideContext, 22.0F), ThemeUi.dpToPx(guideContext, 22.0F), ThemeUi.dpToPx(guideContext, 22.0F), ThemeUi.dpToPx(guideContext, 16.0F));

        String title = guideContext.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_title);
        card.addView(ThemeUi.createTextViewWithFlags(guideContext, title, 19.0F, 0, 8));

        String subtitle = guideContext.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_subtitle);

        int mutedTextColor = ThemeUi.MUTED_TEXT_COLOR;
        TextView subtitleView = ThemeUi.createTextViewWithFlags(guideContext, subtitle, 13.0F, mutedTextColor, 16);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
        subtitleParams.topMargin = ThemeUi.dpToPx(guideContext, 4.0F);
        card.addView(subtitleView, subtitleParams);

        card.addView(UiUtils.createFeatureRow(guideContext, net.obvolia.anydisplay.nogms.R.drawable.ic_rc_touch, net.obvolia.anydisplay.nogms.R.string.rc_mode_touch, net.obvolia.anydisplay.nogms.R.string.rc_guide_touch_body));

        card.addView(UiUtils.createFeatureRow(guideContext, net.obvolia.anydisplay.nogms.R.drawable.ic_rc_mouse, net.obvolia.anydisplay.nogms.R.string.rc_mode_mouse, net.obvolia.anydisplay.nogms.R.string.rc_guide_mouse_body));

        CheckBox dontShowBox = new CheckBox(guideContext);
        dontShowBox.setText(guideContext.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_dont_show));
        dontShowBox.setTextColor(mutedTextColor);
        dontShowBox.setTextSize(14.0F);

        // The checked state uses the accent tint and the unchecked state the muted text color; the
        // empty state set matches every remaining state.
        int[][] stateCheck = {{android.R.attr.state_checked}, {}};
        int[] stateColors = {ThemeUi.ACCENT_COLOR, mutedTextColor};
        dontShowBox.setButtonTintList(new ColorStateList(stateCheck, stateColors));

        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(-2, -2);
        boxParams.topMargin = ThemeUi.dpToPx(guideContext, 12.0F);
        card.addView(dontShowBox, boxParams);

        TextView okButton = new TextView(guideContext);
        okButton.setText(guideContext.getString(net.obvolia.anydisplay.nogms.R.string.rc_guide_ok));
        okButton.setTextColor(-1);
        okButton.setTextSize(16.0F);
        okButton.setGravity(17);
        okButton.setTypeface(Typeface.create("sans-serif-medium", 0));

        GradientDrawable okBase = ThemeUi.createRoundRectDrawable(ThemeUi.ACCENT_COLOR, ThemeUi.dpToPx(guideContext, 14.0F), null, 0);
        GradientDrawable okMask = ThemeUi.createRoundRectDrawable(-1, ThemeUi.dpToPx(guideContext, 14.0F), null, 0);
        okButton.setBackground(ThemeUi.createRippleDrawable(okBase, okMask));
        okButton.setClickable(true);
        okButton.setFocusable(true);

        int dp50 = ThemeUi.dpToPx(guideContext, 50.0F);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-1, dp50);
        okParams.topMargin = ThemeUi.dpToPx(guideContext, 10.0F);
        card.addView(okButton, okParams);

        ScrollView scroller = new ScrollView(guideContext);
        scroller.setFillViewport(false);
        scroller.addView(card);

        // The card width is 400 dp or the screen width minus 32 dp, whichever is smaller. Example
        // at density 2 on a 720 px wide screen: min(800, 656) = 656.
        int minCardWidth = Math.min(ThemeUi.dpToPx(guideContext, 400.0F), guideContext.getResources().getDisplayMetrics().widthPixels - ThemeUi.dpToPx(guideContext, 32.0F));
        FrameLayout.LayoutParams scrollerParams = new FrameLayout.LayoutParams(minCardWidth, -2, 17);
        scrollerParams.topMargin = ThemeUi.dpToPx(guideContext, 16.0F);
        scrollerParams.bottomMargin = ThemeUi.dpToPx(guideContext, 16.0F);

        overlay.addView(scroller, scrollerParams);

        // Added last with full-size params, the overlay covers everything already in the
        // container, then fades in over 180 ms.
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));

        overlay.setAlpha(0.0F);
        overlay.animate().alpha(1.0F).setDuration(180L).start();

        // OK stores the "don't show" choice, fades the guide out and removes it.
        okButton.setOnClickListener(v -> {
            if (dontShowBox.isChecked()) {
                displayPrefs.edit().putBoolean("remote_control_guide_hidden", true).apply();
            }
            // DisplayTaskProvider with tag 2 runs only after the overlay has faded and been
            // removed.
            overlay.animate().alpha(0.0F).setDuration(150L).withEndAction(() -> {
                root.removeView(overlay);
                done.invoke();
            }).start();
        });

        // guideLayout keeps a reference to the overlay after it is shown.
        this.guideLayout = overlay;
    }

    /**
     * Equal values return early, so an unchanged inset triggers no refresh.
     */
    public final void setKeyboardInset(int inset) {
        int prev = keyboardInset;
        if (inset == prev) {
            return;
        }
        boolean wasOpen = prev > 0;

        this.keyboardInset = inset;
        if (inset > 0) {
            this.keyboardShown = true;
        }

        // The system keyboard was closed by the user: drop the text input state.
        if (wasOpen && inset == 0 && this.imeVisible && this.keyboardShown) {
            // Repeats resetInput's cleanup, except that it neither hides the keyboard nor clears
            // the toolbar handler's messages.
            KeyboardInputView iv = this.inputWrapper;
            TextInputConnection rc = iv.connection;
            if (rc != null) {
                rc.finishComposingText();
            }
            this.imeVisible = false;
            iv.setActive(false);
            setSecureFlag(false);

            SoftModifiers ms = this.inputState;
            ms.values.clear();
            ms.keys.clear();

            VirtualKeyboard vk = toolbar;
            vk.updateModifiers(ms);
            vk.setMessage("");
            sidebar.updateKeyboardButton(false);
        }
        // Runs on every change, opening or closing, to reposition the toolbar, the sidebar and the
        // viewport.
        refreshKeyboardState();
    }

    /**
     * Releases everything held. It resets gestures and stops the fling frame callback and
     * pendingTask, then builds key-ups for pendingEvents first, eventQueue next in insertion
     * order, and finally a button-up if pendingReset is set.
     */
    public final void sendPendingEvents() {
        gestureHandler.reset();
        if (this.frameScheduled) {
            this.frameScheduled = false;
            Choreographer choreographer = Choreographer.getInstance();
            FlingFrameCallback flingFrameCallback = this.frameCallback;
            choreographer.removeFrameCallback(flingFrameCallback);
        }

        this.handler.removeCallbacks(this.pendingTask);

        // The hardware key set is cleared before the releases, so no key stays tracked as down.
        ArrayList merged = new ArrayList();
        ((LinkedHashSet) this.displayState.keys).clear();

        HashMap pending = this.pendingEvents;
        Iterable pendingValues = pending.values();
        int pendingCapacity = CollectionsKt.collectionSizeOrDefault(pendingValues, 10);
        ArrayList events = new ArrayList(pendingCapacity);

        for (Object o : pendingValues) {
            KeyDownEvent ev = (KeyDownEvent) o;
            events.add(new KeyUpEvent(ev.mods, ev.code, ev.key));
        }

        merged.addAll(events);
        pending.clear();

        LinkedHashMap queued = this.eventQueue;
        Iterable queueValues = queued.values();
        int queueCapacity = CollectionsKt.collectionSizeOrDefault(queueValues, 10);
        ArrayList queueList = new ArrayList(queueCapacity);
        for (Object o : queueValues) {
            KeyDownEvent ev = (KeyDownEvent) o;
            queueList.add(new KeyUpEvent(ev.mods, ev.code, ev.key));
        }
        queued.clear();

        merged.addAll(queueList);

        if (this.pendingReset) {
            this.pendingReset = false;
            merged.add(new ButtonUpEvent(0));
        }

        // Sends when there is any release, a touch in the accumulator, or a whole-pixel scroll.
        // The int casts mean a scroll of 0.7 counts as nothing, so a lone fraction stays in the
        // accumulator.
        if (!merged.isEmpty() || (this.motionState.touch != null
                || (int) this.motionState.scrollX != 0 || (int) this.motionState.scrollY != 0)) {
            this.sendEvents(merged);
        }
    }

    /**
     * Only one flush can be queued at a time, 16 ms after the first request. The flag stays set
     * until sendEvents clears it, so further calls in that window are absorbed.
     */
    public final void scheduleFlush() {
        if (this.flushScheduled || this.disposed) {
            return;
        }
        this.flushScheduled = true;
        this.handler.postDelayed(this.flushTask, 16L);
    }

    /**
     * Drained motion goes ahead of the given events, and only the last 256 are encoded, so a
     * combined list of 300 drops its first 44. An empty combined list posts nothing.
     */
    public final void sendEvents(List events) {
        if (this.disposed) {
            return;
        }

        // Any queued flushTask is cancelled and its flag cleared, so the next scheduleFlush can
        // post again.
        this.handler.removeCallbacks(this.flushTask);
        this.flushScheduled = false;

        ScrollAccumulator motion = this.motionState;
        List combined = CollectionsKt.plus((java.util.Collection) motion.drain(), (Iterable) events);
        String payload;
        if (combined.isEmpty()) {
            payload = null;
        } else {
            payload = motion.serializer.encodeEvents(CollectionsKt.takeLast(combined, 256));
        }

        if (payload != null) {
            this.callbacks.postToChannel("desktop-input", payload);
        }
    }

    /**
     * Stores normalized coordinates without clamping; callers such as onFling clamp first.
     */
    public final void setCursorPosition(float x, float y) {
        this.cursorX = x;
        this.cursorY = y;
        this.updateCursorVisibility();
    }

    /**
     * Only a real change notifies the open menu, and it passes the combined isInteractive state.
     */
    public final void setInputBlocked(boolean blocked) {
        boolean prev = this.inputBlocked;
        if (prev == blocked) {
            return;
        }

        this.inputBlocked = blocked;
        EventChannel menu = this.popupMenu;
        if (menu != null) {
            boolean interactive = this.isInteractive();
            menu.notifyInteractive(interactive);
        }
    }

    /**
     * The mask limits setFlags to that one bit: an argument of false sets it, and true clears it.
     */
    public final void setSecureFlag(boolean secure) {
        // 131072 is WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM.
        android.view.Window window = this.activity.getWindow();
        int flags = secure ? 0 : 131072;
        window.setFlags(flags, 131072);
    }

    /**
     * Each call restarts the 900 ms hide timer and cancels any running fade, so a toast caught
     * mid-fade shows the new text at full opacity.
     */
    public final void showToast(String msg) {
        RemoteControlTask task = this.hideToastTask;
        this.handler.removeCallbacks(task);
        TextView view = this.toastView;
        view.animate().cancel();
        view.setText(msg);
        view.setAlpha(1.0F);
        view.setVisibility(View.VISIBLE);
        this.handler.postDelayed(task, 900L);
    }

    /**
     * Clears the overlay and menu without animation, releases held input and ends text input. It
     * then shows a dialog with no spinner whose only button is Close, bound to returnToDashboard.
     * A null message uses the default ended text.
     */
    public final void showEndedDialog(String message, Function0 returnToDashboard) {
        this.dismissOverlay(false);
        this.dismissMenu(false);
        this.sendPendingEvents();
        this.resetInput();
        Context ctx = this.context;
        String title = ctx.getString(net.obvolia.anydisplay.nogms.R.string.rc_status_ended_title);
        if (message == null) {
            message = ctx.getString(net.obvolia.anydisplay.nogms.R.string.rc_status_ended_message);
        }

        String closeLabel = ctx.getString(net.obvolia.anydisplay.nogms.R.string.rc_close);

        Pair primary = new Pair(closeLabel, returnToDashboard);
        Pair secondary = null;
        this.showDialog(false, title, message, primary, secondary);
    }

    /**
     * Replaces any current banner and is ignored once disposed. The banner is centred at the top,
     * 16 dp plus bannerOffset down, and dismissBannerTask runs after delay milliseconds.
     */
    public final void showBanner(long delay, String text) {
        if (this.disposed) {
            return;
        }

        dismissBanner();
        this.bannerText = text;

        DisplayActivity activity = this.context;

        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);

        int surface = ThemeUi.SURFACE_COLOR;
        banner.setBackground(ThemeUi.createRoundRectDrawable(
                Color.argb(240, 22, 22, 26),
                dp(16.0F),
                ThemeUi.OUTLINE_COLOR,
                dp(1.0F)
        ));

        banner.setPadding(dp(18.0F), dp(14.0F), dp(18.0F), dp(14.0F));
        banner.setElevation(dp(14.0F));
        banner.setClickable(true);
        banner.setOnClickListener(new ToggleClickListener(this, (byte) 1));

        TextView label = ThemeUi.createTextViewWithFlags(activity, text, 14.0F, 0, 24);
        banner.addView(label);

        // Width example at density 2 on a 720 px wide screen: min(840, 656) = 656 px.
        int maxWidth = Math.min(dp(420.0F), activity.getResources().getDisplayMetrics().widthPixels - dp(32.0F));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth, -2, 49);
        params.topMargin = dp(16.0F) + bannerOffset;
        container.addView(banner, params);

        banner.setAlpha(0.0F);
        banner.animate().alpha(1.0F).setDuration(180L).start();

        bannerLayout = banner;
        handler.postDelayed(dismissBannerTask, delay);
    }

    /**
     * (x, y) is the ripple centre in container coordinates, so the 56 dp view with top-start
     * gravity is shifted back by half its size. It grows from 0.4 to 1.3 scale around its default
     * centre pivot while fading out over 380 ms, and ViewRemover runs as the end action.
     */
    public final void showTapRipple(float x, float y) {
        int size = this.dp(56.0F);

        View ripple = new View(this.context);
        int surface = ThemeUi.SURFACE_COLOR;
        int base = Color.argb(60, 0x6C, 0x5C, 0xE7);
        int stroke = ThemeUi.ACCENT_COLOR;
        ripple.setBackground(ThemeUi.createOvalDrawable(base, stroke, this.dp(2.0F)));
        ripple.setElevation(this.dp(10.0F));

        float centerOffset = (float) size / 2.0F;
        ripple.setTranslationX(x - centerOffset);
        ripple.setTranslationY(y - centerOffset);
        ripple.setScaleX(0.4F);
        ripple.setScaleY(0.4F);
        ripple.setAlpha(0.95F);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, 8388659);
        this.container.addView(ripple, layoutParams);

        ViewPropertyAnimator anim = ripple.animate();
        anim.scaleX(1.3F).scaleY(1.3F).alpha(0.0F).setDuration(380L);
        ViewRemover endAction = new ViewRemover(this, ripple, (byte) 0);
        anim.withEndAction(endAction).start();
    }

    /**
     * Only one dialog exists at a time: the previous one is removed and the pending
     * dismissDialogTask is cancelled before the new one is built. Each action pair holds its label
     * first, and the ClickForwarder receives the whole pair.
     */
    public final void showDialog(boolean showProgress, String title, String message, Pair primaryAction, Pair secondaryAction) {
        LinearLayout prev = this.dialogLayout;
        ViewGroup container = this.container;

        if (prev != null) {
            container.removeView(prev);
        }
        this.dialogLayout = null;

        handler.removeCallbacks(dismissDialogTask);

        DisplayActivity ctx = this.context;
        LinearLayout dialog = new LinearLayout((Context) ctx);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setGravity(1);

        int surface = ThemeUi.SURFACE_COLOR;
        dialog.setBackground(
                ThemeUi.createRoundRectDrawable(
                        Color.argb(240, 22, 22, 26),
                        dp(20.0F),
                        ThemeUi.OUTLINE_COLOR,
                        dp(1.0F)
                )
        );

        // Bottom padding is 16 dp when a primary button follows and 24 dp otherwise.
        int bottomPadding = primaryAction != null ? dp(16.0F) : dp(24.0F);
        dialog.setPadding(dp(28.0F), dp(24.0F), dp(28.0F), bottomPadding);
        dialog.setElevation(dp(18.0F));
        // Being clickable makes the dialog consume taps on its body instead of passing them to the
        // views beneath.
        dialog.setClickable(true);

        if (showProgress) {
            ProgressBar progress = new ProgressBar((Context) ctx);
            progress.setIndeterminate(true);
            progress.setIndeterminateTintList(ColorStateList.valueOf(-1));

            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(32.0F), dp(32.0F));
            progressParams.bottomMargin = dp(14.0F);

            dialog.addView(progress, progressParams);
        }

        TextView titleView = ThemeUi.createTextViewWithFlags(
                (Context) ctx,
                title,
                16.0F,
                0,
                8
        );
        titleView.setGravity(17);
        dialog.addView(titleView);

        if (message != null) {
            TextView bodyView = ThemeUi.createTextViewWithFlags(
                    (Context) ctx,
                    message,
                    14.0F,
                    ThemeUi.MUTED_TEXT_COLOR,
                    16
            );
            bodyView.setGravity(17);

            // Phrase-based line breaking needs API 33; older versions keep the default breaking.
            if (Build.VERSION.SDK_INT >= 33) {
                bodyView.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
            }

            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-2, -2);
            bodyParams.topMargin = dp(6.0F);

            dialog.addView(bodyView, bodyParams);
        }

        if (primaryAction != null) {
            TextView primaryButton = new TextView((Context) ctx);
            primaryButton.setText((CharSequence) primaryAction.getFirst());
            primaryButton.setTextColor(-1);
            primaryButton.setTextSize(15.0F);
            primaryButton.setGravity(17);
            primaryButton.setTypeface(Typeface.create("sans-serif-medium", 0));

            primaryButton.setBackground(
                    ThemeUi.createRippleDrawable(
                            ThemeUi.createRoundRectDrawable(
                                    ThemeUi.ACCENT_COLOR,
                                    dp(12.0F),
                                    null,
                                    0
                            ),
                            ThemeUi.createRoundRectDrawable(
                                    -1,
                                    dp(12.0F),
                                    null,
                                    0
                            )
                    )
            );

            primaryButton.setClickable(true);
            primaryButton.setOnClickListener(new ClickForwarder(primaryAction, (byte) 0));

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dp(180.0F), dp(46.0F));
            buttonParams.topMargin = dp(18.0F);

            dialog.addView(primaryButton, buttonParams);
        }

        if (secondaryAction != null) {
            TextView secondaryButton = new TextView((Context) ctx);
            secondaryButton.setText((CharSequence) secondaryAction.getFirst());
            secondaryButton.setTextColor(ThemeUi.MUTED_TEXT_COLOR);
            secondaryButton.setTextSize(14.0F);
            secondaryButton.setGravity(17);
            secondaryButton.setClickable(true);
            secondaryButton.setOnClickListener(new ClickForwarder(secondaryAction, (byte) 1));

            LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(dp(180.0F), dp(40.0F));
            secondaryParams.topMargin = dp(4.0F);

            dialog.addView(secondaryButton, secondaryParams);
        }

        // The dialog is 340 dp wide or the screen width minus 48 dp, whichever is smaller. It is
        // centred in the container, and its height wraps its content.
        int dialogWidth = Math.min(dp(340.0F), ctx.getResources().getDisplayMetrics().widthPixels - dp(48.0F));

        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(dialogWidth, -2, 17);

        container.addView(dialog, dialogParams);
        this.dialogLayout = dialog;
    }

    /**
     * Held input must be flushed before disposed is set, because sendEvents ignores every call
     * afterwards. Then the stats pill and the toolbar handler are stopped and any queued flush is
     * cancelled. The pre-API-30 layout listener is also removed and nulled, so a second dispose
     * skips that step.
     */
    public final void dispose() {
        this.dismissOverlay(false);
        this.dismissMenu(false);
        this.sendPendingEvents();

        this.disposed = true;

        ConnectionStatsOverlay pill = this.statusPill;
        pill.attached = false;
        pill.handler.removeCallbacks(pill.dismissRunnable);

        VirtualKeyboard vk = this.toolbar;
        ((Handler) vk.mainHandler).removeCallbacksAndMessages(null);

        this.handler.removeCallbacks(this.flushTask);
        this.flushScheduled = false;
        if (this.layoutListener != null) {
            this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.layoutListener = null;
        }
    }

    /** Shows or hides the cursor for the current mode (the toolbar's mode switch). */
    public final void refreshCursor() {
        updateCursorVisibility();
    }

    /** Places the cursor image at the cursor position; it shows in mouse mode only. */
    public final void showCursor() {
        updateCursorVisibility();
    }

    /**
     * The icon shows only in mouse mode with known content bounds and is hidden otherwise. The
     * cursor's normalized point is mapped through the transform into container coordinates.
     */
    public final void updateCursorVisibility() {
        boolean mouse = this.mouseMode;
        boolean visible = false;
        ImageView view = this.cursorView;

        if (mouse && !this.viewportAnimator.current.isEmpty()) {
            Pair p = this.viewportAnimator.mapPoint(this.cursorX, this.cursorY);
            float x = ((Number) p.getFirst()).floatValue();
            float y = ((Number) p.getSecond()).floatValue();
            float size = dp(26.0F);
            // Offset so the arrow tip, not the icon corner, sits on the pointer.
            float iconx = x - 3.0f * size / 24.0f;
            float icony = y - 2.0f * size / 24.0f;
            // At density 2 the 52 px icon moves 6.5 px left and about 4.3 px up, which is 3/24 and
            // 2/24 of its size.
            view.setTranslationX(iconx);
            view.setTranslationY(icony);
            visible = true;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
