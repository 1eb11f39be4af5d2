/*
 * Builds and drives a floating remote-control bar inside a given FrameLayout. It has a rounded
 * horizontal strip of icon buttons and a round 48dp button shown in its place, both pinned
 * bottom-centre and moved only through translation. The constructor creates every view, wires
 * clicks to ControlClickListener and drags to DragTouchListener, and registers layout-change
 * listeners on the strip, the container and the round button. setExpanded swaps which view is
 * visible, clampToBounds keeps it on screen and records its offset, and fitToolbarWidth shrinks
 * the strip step by step to fit.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.ViewCompat;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.nogms.R;

public final class RemoteControlToolbar {


    public final LinearLayout toolbar;


    /**
     * Round button with the expand icon; it is the visible view while expanded is true and the
     * strip is hidden.
     */
    public final FrameLayout expandRoot;


    /**
     * Holds the touch and mouse buttons and acts as one focusable, accessible control for
     * switching input mode.
     */
    public final LinearLayout modeToggle;


    public final ImageView touchButton;


    public final ImageView mouseButton;


    public final ImageView keyboardButton;


    public final ImageView monitorButton;


    public final ImageView resFitButton;


    public final ImageView fitButton;


    public final ImageView collapseButton;


    /**
     * Leftmost grip on the strip; fitToolbarWidth gives it the collapse icon and label when the
     * collapse button has to be hidden.
     */
    public final ImageView dragHandle;


    public int bottomInset;


    /**
     * True while the round button is shown and the strip hidden; setExpanded changes it and
     * clampToBounds uses it to pick whose offset to keep.
     */
    public boolean expanded;

    // Set by CanvasController while the soft keyboard is up; the bar is hidden then.
    public boolean keyboardVisible;


    public boolean compact;


    public boolean touchMode;

    /**
     * The resolution button's state: the session shows the computer's own resolution (keep
     * original) rather than one fitted to this screen. DisplayActivity.updateScaleButton sets it.
     */
    public boolean showing;


    public final FrameLayout container;


    public final ButtonHolder host;


    /**
     * Translation shared by the strip and the round button, in pixels from their bottom-centre
     * spot; clampToBounds limits it and writes back the visible view's value.
     */
    public float offsetX;


    public float offsetY;


    public final Context context;


    public boolean fitPending;


    public boolean layoutPending;

    public RemoteControlToolbar(FrameLayout container, ButtonHolder host) {
        int surfaceColor;
        this.container = container;
        this.host = host;
        this.context = this.container.getContext();
        LinearLayout toolbarLayout = new LinearLayout(this.context);
        this.toolbar = toolbarLayout;
        this.expandRoot = new FrameLayout(this.context);
        this.modeToggle = new LinearLayout(this.context);
        surfaceColor = ThemeUi.SURFACE_COLOR;
        ImageView touch = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_touch, this.getText(R.string.rc_mode_touch), 40f);
        this.touchButton = touch;
        ImageView mouse = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_mouse, this.getText(R.string.rc_mode_mouse), 40f);
        this.mouseButton = mouse;
        ImageView keyboard = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_keyboard, this.getText(R.string.rc_keyboard), 44f);
        this.keyboardButton = keyboard;
        ImageView monitor = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_monitor, this.getText(R.string.rc_monitor), 44f);
        this.monitorButton = monitor;
        ImageView resFit = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_res_fit, this.getText(R.string.rc_resolution_fit), 44f);
        this.resFitButton = resFit;
        ImageView fit = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_fit, this.getText(R.string.rc_fit), 44f);
        this.fitButton = fit;
        ImageView collapse = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_collapse, this.getText(R.string.rc_collapse), 44f);
        this.collapseButton = collapse;
        ImageView closeButton = ThemeUi.createIconButton(this.context, R.drawable.ic_rc_close, this.getText(R.string.rc_disconnect), 44f);
        this.dragHandle = new ImageView(this.context);
        this.bottomInset = this.dpToPx(20f);
        toolbarLayout.setOrientation(0);
        toolbarLayout.setGravity(0x10);
        toolbarLayout.setPadding(this.dpToPx(6f), this.dpToPx(6f), this.dpToPx(6f), this.dpToPx(6f));
        // Near-opaque dark pill with a 30dp corner radius and a 1dp outline, raised 16dp above its
        // siblings.
        toolbarLayout.setBackground(ThemeUi.createRoundRectDrawable(Color.argb(238, 12, 12, 14), (float) this.dpToPx(30f), Integer.valueOf(ThemeUi.OUTLINE_COLOR), this.dpToPx(1f)));
        toolbarLayout.setElevation((float) this.dpToPx(16f));
        toolbarLayout.setClickable(true);
        this.dragHandle.setImageResource(R.drawable.ic_rc_drag);
        this.dragHandle.setImageTintList(ColorStateList.valueOf(ThemeUi.MUTED_TEXT_COLOR));
        this.dragHandle.setScaleType(ImageView.ScaleType.CENTER);
        this.dragHandle.setContentDescription(this.getText(R.string.rc_drag_toolbar));
        TooltipCompat.setTooltipText(this.dragHandle, this.getText(R.string.rc_drag_toolbar));
        toolbarLayout.addView(this.dragHandle, new LinearLayout.LayoutParams(this.dpToPx(28f), this.dpToPx(44f)));
        this.setDragListener(this.dragHandle, new VisibilityToggleAction(this, ((byte) 1)));
        this.modeToggle.setOrientation(0);
        this.modeToggle.setPadding(this.dpToPx(2f), this.dpToPx(2f), this.dpToPx(2f), this.dpToPx(2f));
        this.modeToggle.setBackground(ThemeUi.createRoundRectDrawable(surfaceColor, (float) this.dpToPx(16f), null, 0));
        this.modeToggle.addView(touch, new LinearLayout.LayoutParams(this.dpToPx(40f), this.dpToPx(40f)));
        this.modeToggle.addView(mouse, new LinearLayout.LayoutParams(this.dpToPx(40f), this.dpToPx(40f)));
        // The mouse button starts GONE, so only the touch button shows inside the toggle.
        mouse.setVisibility(8);
        toolbarLayout.addView(this.modeToggle, this.makeButtonParams(2f));
        ControlClickListener modeClickListener = new ControlClickListener(this, ((byte) 3));
        touch.setOnClickListener(modeClickListener);
        mouse.setOnClickListener(modeClickListener);
        // The two mode buttons are removed from accessibility and focus, leaving the toggle as the
        // single focusable control; all three share one click listener.
        touch.setImportantForAccessibility(2);
        mouse.setImportantForAccessibility(2);
        touch.setFocusable(false);
        mouse.setFocusable(false);
        this.modeToggle.setClickable(true);
        this.modeToggle.setFocusable(true);
        this.modeToggle.setOnClickListener(modeClickListener);
        toolbarLayout.addView(keyboard, this.makeButtonParams(4f));
        keyboard.setOnClickListener(new ControlClickListener(this, ((byte) 4)));
        toolbarLayout.addView(monitor, this.makeButtonParams(4f));
        monitor.setOnClickListener(new ControlClickListener(this, ((byte) 5)));
        // The monitor, resolution and fit buttons start GONE and take no space until something
        // shows them.
        monitor.setVisibility(8);
        toolbarLayout.addView(resFit, this.makeButtonParams(4f));
        resFit.setOnClickListener(new ControlClickListener(this, ((byte) 6)));
        resFit.setVisibility(8);
        toolbarLayout.addView(fit, this.makeButtonParams(4f));
        fit.setOnClickListener(new ControlClickListener(this, ((byte) 0)));
        fit.setVisibility(8);
        toolbarLayout.addView(collapse, this.makeButtonParams(4f));
        collapse.setOnClickListener(new ControlClickListener(this, ((byte) 1)));
        Context ctx = this.context;
        View divider = new View(ctx);
        divider.setBackgroundColor(ThemeUi.OUTLINE_COLOR);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(this.dpToPx(1f), this.dpToPx(24f));
        dividerParams.setMarginStart(this.dpToPx(4f));
        dividerParams.setMarginEnd(this.dpToPx(4f));
        toolbarLayout.addView(divider, dividerParams);
        closeButton.setImageTintList(ColorStateList.valueOf(ThemeUi.ERROR_COLOR));
        toolbarLayout.addView(closeButton, this.makeButtonParams(0f));
        closeButton.setOnClickListener(new ControlClickListener(this, ((byte) 2)));
        this.setTouchMode(false);
        this.expandRoot.setBackground(ThemeUi.createOvalDrawable(Color.argb(238, 12, 12, 14), ThemeUi.ACCENT_COLOR, this.dpToPx(1.5f)));
        this.expandRoot.setElevation((float) this.dpToPx(16f));
        this.expandRoot.setContentDescription(this.getText(R.string.rc_expand));
        TooltipCompat.setTooltipText(this.expandRoot, this.getText(R.string.rc_expand));
        ImageView expandIcon = new ImageView(ctx);
        expandIcon.setImageResource(R.drawable.ic_rc_expand);
        expandIcon.setImageTintList(ColorStateList.valueOf(ThemeUi.WHITE_COLOR));
        this.expandRoot.addView(expandIcon, new FrameLayout.LayoutParams(this.dpToPx(24f), this.dpToPx(24f), 17));
        this.setDragListener(this.expandRoot, new VisibilityToggleAction(this, ((byte) 0)));
        // -2 is WRAP_CONTENT and gravity 81 is bottom with horizontal centre, so both views sit
        // bottom-centre before any translation.
        FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(-2, -2, 81);
        toolbarParams.bottomMargin = this.bottomInset;
        container.addView(toolbarLayout, toolbarParams);
        FrameLayout.LayoutParams expandParams = new FrameLayout.LayoutParams(this.dpToPx(48f), this.dpToPx(48f), 81);
        expandParams.bottomMargin = this.bottomInset;
        container.addView(this.expandRoot, expandParams);
        this.expandRoot.setVisibility(8);
        // Each LayoutChangeListener2 gets this toolbar and a different kind: 0 for the strip, 1
        // for the container, 2 for the round button.
        toolbarLayout.addOnLayoutChangeListener(new LayoutChangeListener2(this, ((byte) 0)));
        container.addOnLayoutChangeListener(new LayoutChangeListener2(this, ((byte) 1)));
        this.expandRoot.addOnLayoutChangeListener(new LayoutChangeListener2(this, ((byte) 2)));
    }

    // Keeps the toolbar and the collapsed button inside the container with an 8dp margin.
    public final void clampToBounds() {
        float margin = (float) this.dpToPx(8f);
        FrameLayout container = this.container;
        float width = (float) container.getWidth();
        float height = (float) container.getHeight();
        LinearLayout toolbarLayout = this.toolbar;
        FrameLayout expandButton = this.expandRoot;
        Iterator iterator = CollectionsKt.listOf(new ViewGroup[]{toolbarLayout, expandButton}).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            ViewGroup view = (ViewGroup) next;
            // Views not laid out yet (width 0) and an unsized container are skipped, since their
            // edges would give meaningless limits.
            if (view.getWidth() == 0 || width <= 0f) {
                continue;
            }
            // Limits are translations relative to the laid-out position. With margin 8px,
            // container width 1000 and a view from left 400 to right 600, x may range from -392 to
            // 392, so an offset of 500 becomes 392.
            float minX = margin - ((float) view.getLeft());
            float maxX = (width - margin) - ((float) view.getRight());
            float minY = margin - ((float) view.getTop());
            float maxY = (height - margin) - ((float) view.getBottom()) - 0f;
            // If the view is wider or taller than the container minus both margins, the range is
            // empty and the view goes back to its untranslated position.
            float x = minX <= maxX ? RangesKt.coerceIn(this.offsetX, minX, maxX) : 0f;
            float y = minY <= maxY ? RangesKt.coerceIn(this.offsetY - 0f, minY, maxY) : -0f;
            view.setTranslationX(x);
            view.setTranslationY(y);
            // Both views get the same offset, but only the visible one's clamped value is stored,
            // so the hidden view's limits never shift the visible one.
            View active = this.expanded ? expandButton : toolbarLayout;
            if (view == active) {
                this.offsetX = x;
                this.offsetY = y;
            }
        }
    }

    public final int dpToPx(float value) {
        int surfaceColor;
        surfaceColor = ThemeUi.SURFACE_COLOR;
        return ThemeUi.dpToPx(this.context, value);
    }

    /**
     * Fits the strip into the container width minus 16dp, the 8dp clamp margin on each side. It
     * tries up to three steps: the full layout, then the collapse button hidden with its icon and
     * label moved to the grip, then compact buttons. Restoring the full layout first lets a wider
     * container undo earlier shrinking. For example, with 300px free and a 340px strip, hiding the
     * collapse button to reach 290px stops there.
     */
    public final void fitToolbarWidth() {
        int available = this.container.getWidth() - this.dpToPx(16f);
        // Returns before any change when the container is unmeasured or no wider than 16dp.
        if (available <= 0) {
            return;
        }
        this.setCompact(false);
        ImageView handle = this.dragHandle;
        handle.setImageResource(R.drawable.ic_rc_drag);
        String description = this.getText(R.string.rc_drag_toolbar);
        handle.setContentDescription(description);
        TooltipCompat.setTooltipText(handle, description);
        ImageView collapse = this.collapseButton;
        collapse.setVisibility(0);
        LinearLayout toolbarLayout = this.toolbar;
        // Measuring with 0 specs (UNSPECIFIED) gives the strip's natural width, independent of its
        // current layout.
        toolbarLayout.measure(0, 0);
        if (toolbarLayout.getMeasuredWidth() > available) {
            collapse.setVisibility(8);
            handle.setImageResource(R.drawable.ic_rc_collapse);
            String collapseDescription = this.getText(R.string.rc_collapse);
            handle.setContentDescription(collapseDescription);
            TooltipCompat.setTooltipText(handle, collapseDescription);
            toolbarLayout.measure(0, 0);
            if (toolbarLayout.getMeasuredWidth() > available) {
                this.setCompact(true);
            }
        }
    }

    /**
     * Installs a DragTouchListener on view with fresh FloatRef and BooleanRef holders that the
     * listener keeps between touch events. The system touch slop sets how far a finger must move
     * before a drag counts. action is passed through to the listener unchanged.
     */
    public final void setDragListener(View view, Function0 action) {
        int scaledTouchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        Ref.FloatRef dragStartX = new Ref.FloatRef();
        Ref.FloatRef dragStartY = new Ref.FloatRef();
        Ref.FloatRef startX = new Ref.FloatRef();
        Ref.FloatRef startY = new Ref.FloatRef();
        Ref.BooleanRef dragging = new Ref.BooleanRef();
        DragTouchListener listener = new DragTouchListener(dragStartX, dragStartY, startX, this, startY, dragging, scaledTouchSlop, action);
        view.setOnTouchListener(listener);
    }

    /**
     * 44dp square params with the given start margin; setCompact later changes the width and
     * margin of most of these buttons.
     */
    public final LinearLayout.LayoutParams makeButtonParams(float startMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dpToPx(44f), this.dpToPx(44f));
        params.setMarginStart(this.dpToPx(startMargin));
        return params;
    }

    /**
     * true shows the round button and hides the strip, false the reverse; a call with the current
     * value returns early, so no animation restarts.
     */
    public final void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        View outgoing = this.toolbar;
        View expandButton = this.expandRoot;
        // incoming is the view to show and outgoing the one to hide: with expanded true, incoming
        // is the round button and outgoing the strip.
        View incoming = !expanded ? outgoing : expandButton;
        if (!expanded) {
            outgoing = expandButton;
        }
        // Running animations on both views are cancelled first, so a quick second toggle doesn't
        // leave one half faded.
        outgoing.animate().cancel();
        incoming.animate().cancel();
        // The outgoing view fades and shrinks to 85% over 140 ms, and DispatchRunnable runs when
        // that ends.
        outgoing.animate().alpha(0f).scaleX(0.85f).scaleY(0.85f).setDuration(0x8C).withEndAction(new DispatchRunnable(outgoing, ((byte) 0x11))).start();
        // The incoming view is reset to transparent and 85% before it is made visible, then grows
        // and fades in over 160 ms.
        incoming.setAlpha(0f);
        incoming.setScaleX(0.85f);
        incoming.setScaleY(0.85f);
        incoming.setVisibility(0);
        incoming.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(0xA0).start();
        this.clampToBounds();
    }

    /**
     * Switches the keyboard, monitor, resolution, fit and collapse buttons between 44dp wide with
     * a 4dp start margin and 40dp with none. Heights, the mode toggle and the disconnect button
     * are left alone, and the current value returns early.
     */
    public final void setCompact(boolean compact) {
        if (compact == this.compact) {
            return;
        }
        this.compact = compact;
        int size = compact ? 40 : 44;
        int buttonWidth = this.dpToPx(((float) size));
        int marginStart = this.dpToPx(compact ? 0f : 4f);
        View[] buttons = new View[]{this.keyboardButton, this.monitorButton, this.resFitButton, this.fitButton, this.collapseButton};
        Iterator iterator = CollectionsKt.listOf(buttons).iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            if (!hasNext) {
                break;
            }

            Object next = iterator.next();
            View button = (View) next;
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            // The cast holds because each of these buttons was added to the strip with
            // LinearLayout params from makeButtonParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.width = buttonWidth;
            params.setMarginStart(marginStart);
            button.setLayoutParams(params);
        }
    }

    /**
     * Redraws the keyboard button: an accent rounded background inside a ripple when active, a
     * transparent one otherwise, with the label switching between hide keyboard and keyboard.
     */
    public final void updateKeyboardButton(boolean active) {
        float radius = (float) this.dpToPx(14f);
        int surfaceColor = ThemeUi.SURFACE_COLOR;
        RippleDrawable background = ThemeUi.createRippleDrawable(ThemeUi.createRoundRectDrawable(active ? ThemeUi.ACCENT_COLOR : 0, radius, null, 0), ThemeUi.createRoundRectDrawable(-1, radius, null, 0));
        View keyboard = this.keyboardButton;
        keyboard.setBackground(background);
        String keyboardDescription = this.getText(active ? R.string.rc_hide_keyboard : R.string.rc_keyboard);
        keyboard.setContentDescription(keyboardDescription);
        TooltipCompat.setTooltipText(keyboard, keyboardDescription);
    }

    /**
     * With true, the toggle's description offers switching to touch, its state description reads
     * mouse mode and the touch button shows the mouse icon. False gives the opposite texts and the
     * touch icon. The touch button's accent background, white tint and selected state are set the
     * same way on every call.
     */
    public final void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
        String description = this.getText(touchMode ? R.string.rc_switch_to_touch : R.string.rc_switch_to_mouse);
        View modeToggle = this.modeToggle;
        modeToggle.setContentDescription(description);
        String stateDescription = this.getText(touchMode ? R.string.rc_mode_mouse : R.string.rc_mode_touch);
        ViewCompat.setStateDescription(modeToggle, stateDescription);

        View[] modeViews = new View[]{modeToggle, this.touchButton, this.mouseButton};
        Iterator iterator = CollectionsKt.listOf(modeViews).iterator();
        while (iterator.hasNext()) {

            Object view = iterator.next();
            // All three views get the same tooltip, so hovering any part of the toggle shows it.
            TooltipCompat.setTooltipText((View) view, description);
        }

        this.touchButton.setImageResource(touchMode ? R.drawable.ic_rc_mouse : R.drawable.ic_rc_touch);

        float radius = (float) this.dpToPx(14f);
        int surfaceColor = ThemeUi.SURFACE_COLOR;
        ImageView touchButton = this.touchButton;
        touchButton.setBackground(ThemeUi.createRippleDrawable(ThemeUi.createRoundRectDrawable(ThemeUi.ACCENT_COLOR, radius, null, 0), ThemeUi.createRoundRectDrawable(-1, radius, null, 0)));
        touchButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        touchButton.setSelected(true);
    }

    /** The mode switch's state: true for mouse mode (the touch button then shows the mouse). */
    public final void setMouseMode(boolean mouse) {
        setTouchMode(mouse);
    }

    /**
     * Shows the resolution button (privacy remote sessions that can switch) and marks it while the
     * computer's own resolution is kept; a tap asks for the other one.
     */
    public final void setResolutionState(boolean visible, boolean keepOriginal) {
        this.showing = keepOriginal;
        ImageView button = this.resFitButton;
        float radius = (float) this.dpToPx(14f);
        button.setBackground(ThemeUi.createRippleDrawable(ThemeUi.createRoundRectDrawable(keepOriginal ? ThemeUi.ACCENT_COLOR : 0, radius, null, 0), ThemeUi.createRoundRectDrawable(-1, radius, null, 0)));
        button.setSelected(keepOriginal);
        ViewCompat.setStateDescription(button, this.getText(keepOriginal ? R.string.rc_game_mode_on : R.string.rc_game_mode_off));
        int visibility = visible ? View.VISIBLE : View.GONE;
        // fitToolbarWidth runs only when visibility actually changes, since only that alters the
        // strip's width; background, selection and state text are refreshed on every call.
        if (button.getVisibility() != visibility) {
            button.setVisibility(visibility);
            this.fitToolbarWidth();
        }
    }

    public final String getText(int id) {
        String string = this.context.getString(id);
        return string;
    }
}
