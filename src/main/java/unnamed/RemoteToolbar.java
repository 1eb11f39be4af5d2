/*
 * Builds a floating remote-control toolbar in a FrameLayout, plus an expand button that replaces
 * it when collapsed. The constructor creates all views and wires coded click, drag and
 * layout-change listeners. adjustLayout fits the toolbar to the container width, clampToParent
 * keeps the shown view inside the container using the shared offsetX/offsetY, and setCollapsed
 * cross-fades between the two views. The remaining methods refresh the icons, fills and
 * accessibility text of single buttons.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.obvolia.anydisplay.nogms.R;

public final class RemoteToolbar {
    public final FrameLayout container;
    public final OverlayHost host;
    public final Context context;
    public final ToolbarView toolbar;
    public final FrameLayout expandButton;
    public final LinearLayout modeToggle;
    public final ImageView touchButton;
    public final ImageView mouseButton;
    public final ImageView gameButton;
    public final ImageView gamepadButton;
    public final ImageView keyboardButton;
    public final ImageView monitorButton;
    public final ImageView resolutionFitButton;
    public final ImageView fitButton;
    public final ImageView collapseButton;
    public final ImageView dragHandle;

    /**
     * Bottom margin in pixels (20dp) shared by the toolbar and the expand button, so both sit at
     * the same height.
     */
    public int bottomMargin;
    /**
     * Translation in pixels of the view being shown; clampToParent applies it to both views and
     * stores back only the shown view's clamped value.
     */
    public float offsetX;
    public float offsetY;
    /**
     * True while the expand button is shown in place of the toolbar; it starts false, which
     * matches the expand button being GONE after construction.
     */
    public boolean collapsed;
    public boolean mouseMode;
    public boolean dragging;
    public boolean moved;
    public boolean compact;


    public RemoteToolbar(FrameLayout parent, OverlayHost listener) {
        container = parent;
        host = listener;

        Context context = parent.getContext();
        this.context = context;
        toolbar = new ToolbarView(this);
        expandButton = new FrameLayout(context);
        modeToggle = new LinearLayout(context);

        // The touch and mouse icons are 40dp to fit the 40dp slots of the mode toggle; the other
        // buttons are 44dp.
        touchButton = Ui.createIconButton(context, R.drawable.ic_rc_touch, getText(R.string.rc_mode_touch), 40);
        mouseButton = Ui.createIconButton(context, R.drawable.ic_rc_mouse, getText(R.string.rc_mode_mouse), 40);

        gameButton = Ui.createIconButton(context, R.drawable.ic_rc_game, getText(R.string.rc_game_mode), 44);
        gamepadButton = Ui.createIconButton(context, R.drawable.ic_rc_gamepad, getText(R.string.rc_pad), 44);
        keyboardButton = Ui.createIconButton(context, R.drawable.ic_rc_keyboard, getText(R.string.rc_keyboard), 44);
        monitorButton = Ui.createIconButton(context, R.drawable.ic_rc_monitor, getText(R.string.rc_monitor), 44);
        resolutionFitButton = Ui.createIconButton(context, R.drawable.ic_rc_res_fit, getText(R.string.rc_resolution_fit), 44);
        fitButton = Ui.createIconButton(context, R.drawable.ic_rc_fit, getText(R.string.rc_fit), 44);
        collapseButton = Ui.createIconButton(context, R.drawable.ic_rc_collapse, getText(R.string.rc_collapse), 44);
        ImageView closeButton = Ui.createIconButton(context, R.drawable.ic_rc_close, getText(R.string.rc_disconnect), 44);
        dragHandle = new ImageView(context);

        bottomMargin = dpToPx(20.0f);



        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(dpToPx(6.0f), dpToPx(6.0f), dpToPx(6.0f), dpToPx(6.0f));
        toolbar.setBackground(Ui.createBackground(Color.argb(238, 12, 12, 14), dpToPx(30.0f), Ui.STROKE_COLOR, dpToPx(1.0f)));
        toolbar.setElevation(dpToPx(16.0f));
        // A clickable toolbar consumes touches that land between its buttons, so they do not reach
        // views beneath it in the container.
        toolbar.setClickable(true);



        dragHandle.setImageResource(R.drawable.ic_rc_drag);
        dragHandle.setImageTintList(ColorStateList.valueOf(Ui.DRAG_TINT));
        dragHandle.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        dragHandle.setContentDescription(getText(R.string.rc_drag_toolbar));
        Tooltips.setTooltipText(dragHandle, getText(R.string.rc_drag_toolbar));
        toolbar.addView(dragHandle, new LinearLayout.LayoutParams(dpToPx(28.0f), dpToPx(44.0f)));
        // Drag action code 1 belongs to the handle; the expand button gets code 0.
        setDragListener(dragHandle, new ToolbarDragAction(this, (byte) 1));



        modeToggle.setOrientation(LinearLayout.HORIZONTAL);
        modeToggle.setPadding(dpToPx(2.0f), dpToPx(2.0f), dpToPx(2.0f), dpToPx(2.0f));
        modeToggle.setBackground(Ui.createBackground(Ui.BACKGROUND_COLOR, dpToPx(16.0f), null, 0));
        modeToggle.addView(touchButton, new LinearLayout.LayoutParams(dpToPx(40.0f), dpToPx(40.0f)));
        modeToggle.addView(mouseButton, new LinearLayout.LayoutParams(dpToPx(40.0f), dpToPx(40.0f)));
        // Only the touch icon stays visible in the pill; setMouseMode swaps its image rather than
        // showing the mouse icon.
        mouseButton.setVisibility(View.GONE);
        toolbar.addView(modeToggle, createButtonParams(2.0f));

        // One listener instance serves the pill and both icons, so a tap anywhere on the toggle
        // runs the same action (code 5).
        View.OnClickListener modeClick = new ToolbarClickListener(this, (byte) 5);
        touchButton.setOnClickListener(modeClick);
        mouseButton.setOnClickListener(modeClick);
        // The icons are hidden from accessibility and focus, so the pill is announced and focused
        // as one control carrying the description from setMouseMode.
        touchButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mouseButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        touchButton.setFocusable(false);
        mouseButton.setFocusable(false);
        modeToggle.setClickable(true);
        modeToggle.setFocusable(true);
        modeToggle.setOnClickListener(modeClick);

        toolbar.addView(gameButton, createButtonParams(4.0f));
        gameButton.setOnClickListener(new ToolbarClickListener(this, (byte) 6));
        // Game and gamepad buttons start GONE; calling their update methods with false still gives
        // them the off-state fill, state text and tooltip before they are shown.
        gameButton.setVisibility(View.GONE);
        updateGameButton(false);

        toolbar.addView(gamepadButton, createButtonParams(4.0f));
        gamepadButton.setOnClickListener(new ToolbarClickListener(this, (byte) 7));
        gamepadButton.setVisibility(View.GONE);
        updateGamepadButton(false);

        toolbar.addView(keyboardButton, createButtonParams(4.0f));
        // The keyboard button is never hidden here, so after construction the row shows drag
        // handle, mode toggle, keyboard, collapse, divider and close.
        keyboardButton.setOnClickListener(new ToolbarClickListener(this, (byte) 8));

        toolbar.addView(monitorButton, createButtonParams(4.0f));
        monitorButton.setOnClickListener(new ToolbarClickListener(this, (byte) 0));
        monitorButton.setVisibility(View.GONE);

        toolbar.addView(resolutionFitButton, createButtonParams(4.0f));
        resolutionFitButton.setOnClickListener(new ToolbarClickListener(this, (byte) 1));
        resolutionFitButton.setVisibility(View.GONE);

        toolbar.addView(fitButton, createButtonParams(4.0f));
        fitButton.setOnClickListener(new ToolbarClickListener(this, (byte) 2));
        fitButton.setVisibility(View.GONE);

        toolbar.addView(collapseButton, createButtonParams(4.0f));
        collapseButton.setOnClickListener(new ToolbarClickListener(this, (byte) 3));

        View divider = new View(context);
        divider.setBackgroundColor(Ui.STROKE_COLOR);
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(dpToPx(1.0f), dpToPx(24.0f));
        dividerLp.setMarginStart(dpToPx(4.0f));
        dividerLp.setMarginEnd(dpToPx(4.0f));
        toolbar.addView(divider, dividerLp);

        closeButton.setImageTintList(ColorStateList.valueOf(Ui.CLOSE_TINT));
        toolbar.addView(closeButton, createButtonParams(0.0f));
        closeButton.setOnClickListener(new ToolbarClickListener(this, (byte) 4));
        // Applies the initial touch-mode icon, background and descriptions now that the toggle and
        // its icons exist.
        setMouseMode(false);



        expandButton.setBackground(Ui.createStrokedBackground(Color.argb(238, 12, 12, 14), Ui.SELECTED_COLOR, dpToPx(1.5f)));
        expandButton.setElevation(dpToPx(16.0f));
        expandButton.setContentDescription(getText(R.string.rc_expand));
        Tooltips.setTooltipText(expandButton, getText(R.string.rc_expand));

        android.widget.ImageView expandIcon = new android.widget.ImageView(context);
        expandIcon.setImageResource(R.drawable.ic_rc_expand);
        expandIcon.setImageTintList(ColorStateList.valueOf(Ui.EXPAND_TINT));
        expandButton.addView(expandIcon, new FrameLayout.LayoutParams(dpToPx(24.0f), dpToPx(24.0f), Gravity.CENTER));

        setDragListener(expandButton, new ToolbarDragAction(this, (byte) 0));



        // Both views are anchored bottom-centre with the same margin, so the same offsetX/offsetY
        // translates them from the same origin.
        FrameLayout.LayoutParams toolbarLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        toolbarLp.bottomMargin = bottomMargin;
        parent.addView(toolbar, toolbarLp);

        FrameLayout.LayoutParams expandLp = new FrameLayout.LayoutParams(dpToPx(48.0f), dpToPx(48.0f), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        expandLp.bottomMargin = bottomMargin;
        parent.addView(expandButton, expandLp);
        expandButton.setVisibility(View.GONE);

        // Layout-change listeners, told apart by codes 0 to 2, are attached to the toolbar, the
        // container and the expand button, so a size change in any of them is reported.
        toolbar.addOnLayoutChangeListener(new ToolbarLayoutListener(this, (byte) 0));
        parent.addOnLayoutChangeListener(new ToolbarLayoutListener(this, (byte) 1));
        expandButton.addOnLayoutChangeListener(new ToolbarLayoutListener(this, (byte) 2));
    }

    public final String getText(int resId) {
        return context.getString(resId);
    }


    public final int dpToPx(float dp) {
        return Ui.toPixels(context, dp);
    }

    /**
     * 44x44dp params with a given start margin: 2dp before the mode toggle, 4dp between buttons, 0
     * before the close button.
     */
    public final LinearLayout.LayoutParams createButtonParams(float marginStartDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(44.0f), dpToPx(44.0f));
        lp.setMarginStart(dpToPx(marginStartDp));
        return lp;
    }

    public final void setDragListener(View handle, Task2 clickAction) {
        int touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();

        // Each call creates fresh pointer and gesture state, so the drag handle and the expand
        // button never share tracking state.
        PointerState dragPointer = new PointerState();
        PointerState scalePointer = new PointerState();
        PointerState scrollPointer = new PointerState();
        PointerState touchPointer = new PointerState();

        GestureState gesture = new GestureState();

        handle.setOnTouchListener(new DragTouchListener(
                dragPointer,
                      scalePointer,
                      scrollPointer,
                      this,
                      touchPointer,
                      gesture,
                      touchSlop,
                      clickAction
        ));
    }

    // Fits the toolbar to the container width: first hides the collapse button and lets the
    // drag handle show the collapse icon, then shrinks the buttons if it still does not fit.
    public final void adjustLayout() {
        // Width left after 16dp of total side margin; before the container is laid out its width
        // is 0 and the method returns without changes.
        int availableWidth = container.getWidth() - dpToPx(16.0f);
        if (availableWidth <= 0) return;

        // Resets to full-size buttons and the normal drag icon, so each call measures from the
        // widest layout and the toolbar can grow back when space returns.
        setCompact(false);

        dragHandle.setImageResource(R.drawable.ic_rc_drag);
        String dragLabel = getText(R.string.rc_drag_toolbar);
        dragHandle.setContentDescription(dragLabel);
        Tooltips.setTooltipText(dragHandle, dragLabel);

        collapseButton.setVisibility(View.VISIBLE);
        // Measure specs of 0 are UNSPECIFIED, giving the toolbar's natural width whatever the
        // container's size.
        toolbar.measure(0, 0);

        if (toolbar.getMeasuredWidth() > availableWidth) {
            collapseButton.setVisibility(View.GONE);
            dragHandle.setImageResource(R.drawable.ic_rc_collapse);
            String label = getText(R.string.rc_collapse);
            dragHandle.setContentDescription(label);
            Tooltips.setTooltipText(dragHandle, label);
            toolbar.measure(0, 0);

            // Example: with 600px available and a toolbar of 640px with the collapse button and
            // 584px without it, only the first step applies; at 620px without it, setCompact(true)
            // follows.
            if (toolbar.getMeasuredWidth() > availableWidth) {
                setCompact(true);
            }
        }
    }

    // Keeps the toolbar and the expand button inside the container, remembering the offset of the visible one.
    public final void clampToParent() {
        float margin = dpToPx(8.0f);
        float parentWidth = container.getWidth();
        float parentHeight = container.getHeight();

        View[] targets = new View[]{toolbar, expandButton};
        for (View target : (List<View>) vg.p0(targets)) {
            // Views not yet measured are skipped, as is everything while the container has no
            // width.
            if (target.getWidth() == 0 || parentWidth <= 0) continue;

            // Bounds are translations relative to the laid-out position. Example: in a 1000px
            // container with an 8px margin, a toolbar with left 300 and right 700 gets minX -292
            // and maxX 292.
            float minX = margin - target.getLeft();
            float maxX = (parentWidth - margin) - target.getRight();

            float minY = (margin - target.getTop());
            float maxY = ((parentHeight - margin) - target.getBottom());

            // When a view is wider or taller than the container minus both margins, min exceeds
            // max and the translation on that axis resets to 0.
            float newX = (minX <= maxX) ? ColorResources.clampValue(offsetX, minX, maxX) : 0.0f;
            float newY = (minY <= maxY) ? ColorResources.clampValue(offsetY, minY, maxY) : 0.0f;

            target.setTranslationX(newX);
            target.setTranslationY(newY);

            // Only the shown view's clamped offset is kept, so the hidden view cannot pull
            // offsetX/offsetY toward its own bounds.
            View currentActive = collapsed ? expandButton : toolbar;
            if (target == currentActive) {
                offsetX = newX;
                offsetY = newY;
            }
        }
    }

    public final void setCollapsed(boolean collapsed) {
        if (this.collapsed == collapsed) return;

        this.collapsed = collapsed;
        View from = collapsed ? toolbar : expandButton;
        View to = collapsed ? expandButton : toolbar;

        // Running animations are cancelled first; a cancelled ViewPropertyAnimator skips its end
        // action, so a quick reverse toggle cannot run the old fade-out's end task on the view now
        // being shown.
        from.animate().cancel();
        to.animate().cancel();

        // The outgoing view fades and shrinks to 85% over 140ms, then PostLayoutTask code 18 runs
        // on it.
        from.animate().alpha(0.0f)
          .scaleX(0.85f).scaleY(0.85f)
          .setDuration(140)
          .withEndAction(new PostLayoutTask(from, (byte) 18))
          .start();

        // The incoming view starts transparent at 85% scale and must be VISIBLE before it grows to
        // full size over 160ms.
        to.setAlpha(0.0f);
        to.setScaleX(0.85f);
        to.setScaleY(0.85f);
        to.setVisibility(View.VISIBLE);

        to.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
          .setDuration(160).start();

        // collapsed is already updated, so clampToParent treats the incoming view as the shown one
        // and applies the remembered offset to it.
        clampToParent();
    }

    public final void setCompact(boolean compact) {
        if (this.compact == compact) return;
        this.compact = compact;

        // Compact buttons are 40dp wide with no start margin, normal ones 44dp with 4dp; height
        // stays at 44dp.
        int buttonSize = dpToPx(compact ? 40.0f : 44.0f);
        int margin = dpToPx(compact ? 0.0f : 4.0f);

        // The drag handle, mode toggle and close button keep their sizes; only these seven buttons
        // change.
        View[] secondaryButtons = new View[]{gameButton, gamepadButton, keyboardButton, monitorButton, resolutionFitButton, fitButton, collapseButton};

        for (View v : (List<View>) vg.p0(secondaryButtons)) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // The cast holds because each of these buttons was added with LinearLayout params from
            // createButtonParams.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp;
            layoutParams.width = buttonSize;
            layoutParams.setMarginStart(margin);
            v.setLayoutParams(layoutParams);
        }
    }

    public final void setMouseMode(boolean isMouse) {
        mouseMode = isMouse;
        // label names what a tap does (switch to the other mode), while state names the current
        // mode.
        String label = isMouse ? getText(R.string.rc_switch_to_touch) : getText(R.string.rc_switch_to_mouse);
        String state = isMouse ? getText(R.string.rc_mode_mouse) : getText(R.string.rc_mode_touch);

        modeToggle.setContentDescription(label);
        hu0.m(modeToggle, state);

        View[] targets = new View[]{modeToggle, touchButton, mouseButton};
        for (View target : (List<View>) vg.p0(targets)) {
            Tooltips.setTooltipText(target, label);
        }

        // The touch icon is the only one visible, so it alone shows the mode: the mouse image in
        // mouse mode, the touch image otherwise.
        touchButton.setImageResource(mouseMode ? R.drawable.ic_rc_mouse : R.drawable.ic_rc_touch);

        // The visible icon always gets the selected-colour fill, a white ripple, a white tint and
        // the selected state, whichever mode is active.
        android.graphics.drawable.RippleDrawable rippleBg = Ui.createRipple(
                                                                           Ui.createBackground(Ui.SELECTED_COLOR, dpToPx(14), null, 0),
                                                                           Ui.createBackground(Color.WHITE, dpToPx(14), null, 0)
        );
        touchButton.setBackground(rippleBg);
        touchButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        touchButton.setSelected(true);
    }

    public final void updateGameButton(boolean active) {
        float r = dpToPx(14);
        // Active buttons get the selected-colour fill and inactive ones a transparent fill; both
        // keep a white ripple with a 14dp radius.
        int activeColor = active ? Ui.SELECTED_COLOR : Color.TRANSPARENT;

        android.graphics.drawable.RippleDrawable rippleBg = Ui.createRipple(
                                                                           Ui.createBackground(activeColor, r, null, 0),
                                                                           Ui.createBackground(Color.WHITE, r, null, 0)
        );

        gameButton.setBackground(rippleBg);

        String label = getText(R.string.rc_game_mode);
        // The content description stays the fixed name, while the on/off string goes to hu0.m and
        // the tooltip shows the hint.
        String state = active ? getText(R.string.rc_game_mode_on) : getText(R.string.rc_game_mode_off);
        String hint = getText(R.string.rc_game_mode_hint);

        gameButton.setContentDescription(label);
        hu0.m(gameButton, state);
        Tooltips.setTooltipText(gameButton, hint);
        gameButton.setSelected(active);
    }

    public final void updateGamepadButton(boolean active) {
        float r = dpToPx(14);
        int activeColor = active ? Ui.SELECTED_COLOR : Color.TRANSPARENT;

        android.graphics.drawable.RippleDrawable rippleBg = Ui.createRipple(
                                                                           Ui.createBackground(activeColor, r, null, 0),
                                                                           Ui.createBackground(Color.WHITE, r, null, 0)
        );

        gamepadButton.setBackground(rippleBg);

        String label = getText(R.string.rc_pad);
        String state = active ? getText(R.string.rc_game_mode_on) : getText(R.string.rc_game_mode_off);
        String hint = getText(R.string.rc_pad_hint);

        gamepadButton.setContentDescription(label);
        hu0.m(gamepadButton, state);
        Tooltips.setTooltipText(gamepadButton, hint);
        gamepadButton.setSelected(active);
    }

    /**
     * Unlike the game and gamepad buttons, this sets no selected state or state text; only the
     * fill and the label change with active.
     */
    public final void updateKeyboardButton(boolean active) {
        float r = dpToPx(14);
        int activeColor = active ? Ui.SELECTED_COLOR : Color.TRANSPARENT;

        android.graphics.drawable.RippleDrawable rippleBg = Ui.createRipple(
                                                                           Ui.createBackground(activeColor, r, null, 0),
                                                                           Ui.createBackground(Color.WHITE, r, null, 0)
        );

        keyboardButton.setBackground(rippleBg);

        String label = getText(active ? R.string.rc_hide_keyboard : R.string.rc_keyboard);

        keyboardButton.setContentDescription(label);
        Tooltips.setTooltipText(keyboardButton, label);
    }
}
