/*
 * The class takes one of four roles, chosen by the constructor used. Built with an OverlayHost, it
 * tracks touch pointers over on-screen pad controls and turns them into key, mouse button, wheel
 * and pointer-move events for the host's overlay. onPointerDown hit-tests with findTarget and
 * records a per-pointer state in activePointers. onPointerMove advances drags and sticks, and
 * onPointerUp releases what the pointer held. keyCounts and slotCounts count holders per key and
 * mouse slot, so overlapping controls send one down and one up, and cancelAll releases everything
 * at once. The no-arg constructor fills the fields with drawable id arrays for getTintList, while
 * static helpers build tint lists, a rating drawable and a bound settings row.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import net.obvolia.anydisplay.nogms.R;

/**
 * Every field is typed Object because each constructor stores a different kind of value in it;
 * each method casts fields to the kind it needs, so a method only works on an instance built by
 * the matching constructor.
 */
public final class GestureTracker {
    /**
     * Holds an int array, the row's LinearLayout, an OverlayHost or a ViewportHost depending on
     * the constructor; dispatch and the pointer methods cast it to OverlayHost.
     */
    public final Object callback;

    /**
     * In the overlay role, the list of PadControl objects that findTarget hit-tests, later entries
     * counting as on top; in the tint role, the ids tinted with colorControlNormal.
     */
    public Object targets;

    /**
     * In the overlay role, the Corner whose left, top, width and height turn a pad's relative x
     * and y into screen pixels.
     */
    public Object viewport;

    /**
     * Pointer id to that pointer's state (button, stick, drag or a sentinel), in insertion order.
     */
    public Object activePointers;

    /**
     * Overlay role: key name to the number of controls holding it. Tint role: ids tinted with
     * abc_tint_default.
     */
    public Object keyCounts;

    /**
     * Overlay role: mouse slot 0 to 2 to its hold count. Tint role: checkable button ids.
     */
    public Object slotCounts;

    // Drawable id groups consulted by getTintList.
    public GestureTracker() {
        // Each array is only scanned by contains, so order within an array does not matter;
        // getTintList checks the groups in a fixed order, so an id in two groups gets the first
        // match.
        callback = new int[]{
                R.drawable.abc_textfield_search_default_mtrl_alpha,
                R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha
        };
        targets = new int[]{
                R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha,
                R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha,
                R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        };
        viewport = new int[]{
                R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha,
                R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material,
                R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl,
                R.drawable.abc_text_select_handle_right_mtrl
        };
        activePointers = new int[]{
                R.drawable.abc_popup_background_mtrl_mult,
                R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult
        };
        keyCounts = new int[]{
                R.drawable.abc_tab_indicator_material,
                R.drawable.abc_textfield_search_material
        };
        slotCounts = new int[]{
                R.drawable.abc_btn_check_material,
                R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim,
                R.drawable.abc_btn_radio_material_anim
        };
    }

    /**
     * Linear scan that returns at the first match; an empty array yields false.
     */
    public static boolean contains(int[] ids, int id) {
        for (int candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }

    // Binds the views of a setting row.
    public static GestureTracker bind(View view) {
        // missingId always names the view being looked up next, so the exception reports the first
        // missing child in the order chevron, icon, subtitle, title, value.
        int missingId = R.id.settingChevron;
        ImageView chevronView = (ImageView) ViewStyleUtils.findChildView(view, R.id.settingChevron);
        if (chevronView != null) {
            missingId = R.id.settingIcon;
            ImageView iconView = (ImageView) ViewStyleUtils.findChildView(view, R.id.settingIcon);
            if (iconView != null) {
                missingId = R.id.settingSubtitle;
                TextView subtitleView = (TextView) ViewStyleUtils.findChildView(view, R.id.settingSubtitle);
                if (subtitleView != null) {
                    missingId = R.id.settingTitle;
                    TextView titleView = (TextView) ViewStyleUtils.findChildView(view, R.id.settingTitle);
                    if (titleView != null) {
                        missingId = R.id.settingValue;
                        TextView valueView = (TextView) ViewStyleUtils.findChildView(view, R.id.settingValue);
                        if (valueView != null) {
                            // The root is cast to LinearLayout, so a row with another root type
                            // throws ClassCastException even when every child exists.
                            return new GestureTracker((LinearLayout) view, chevronView, iconView, subtitleView, titleView, valueView);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * ColorStateList uses the first state set that matches, so the order disabled, pressed,
     * focused, then EMPTY_STATES as the catch-all is required; putting EMPTY_STATES earlier would
     * hide the rest.
     */
    public static ColorStateList createControlTint(Context context, int baseColor) {
        int highlight = ThemeColors.getColor(context, R.attr.colorControlHighlight);
        int[] colors = new int[4];
        colors[0] = ThemeColors.getDisabledColor(context, R.attr.colorButtonNormal);
        // Pressed and focused share the same ch.c result; only the resting state shows baseColor
        // itself.
        colors[1] = ch.c(highlight, baseColor);
        int[][] states = new int[4][];
        states[0] = ThemeColors.DISABLED_STATES;
        states[1] = ThemeColors.PRESSED_STATES;
        states[2] = ThemeColors.FOCUSED_STATES;
        states[3] = ThemeColors.EMPTY_STATES;
        colors[2] = ch.c(highlight, baseColor);
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    public static LayerDrawable createRatingDrawable(DrawableLoader drawableLoader, Context context, int sizeRes) {
        BitmapDrawable bitmapDrawable;
        BitmapDrawable bitmapDrawable2;
        // Side of the square in pixels that both stars are forced to; for example 16dp at density
        // 3 gives 48, so each layer is 48x48.
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(sizeRes);
        Drawable star = drawableLoader.loadDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableLoader.loadDrawable(context, R.drawable.abc_star_half_black_48dp);
        // A star is reused only if it is already a bitmap of exactly that size; otherwise it is
        // drawn into a fresh ARGB_8888 bitmap so all layers match in pixel size.
        if (!(star instanceof BitmapDrawable) || star.getIntrinsicWidth() != dimensionPixelSize || star.getIntrinsicHeight() != dimensionPixelSize) {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            star.draw(canvas);
            BitmapDrawable scaled = new BitmapDrawable(bitmap);
            // Background and progress share one bitmap but need separate BitmapDrawable objects,
            // because only the progress layer gets a tile mode.
            bitmapDrawable2 = new BitmapDrawable(bitmap);
            bitmapDrawable = scaled;
        } else {
            BitmapDrawable original = (BitmapDrawable) star;
            bitmapDrawable2 = new BitmapDrawable(original.getBitmap());
            bitmapDrawable = original;
        }
        // REPEAT on X tiles the star along the bar's width for the progress layer; the background
        // layer's tile mode is not set here.
        bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
        if (!(halfStar instanceof BitmapDrawable) || halfStar.getIntrinsicWidth() != dimensionPixelSize || halfStar.getIntrinsicHeight() != dimensionPixelSize) {
            Bitmap halfBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas halfCanvas = new Canvas(halfBitmap);
            halfStar.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStar.draw(halfCanvas);
            halfStar = new BitmapDrawable(halfBitmap);
        }
        // The ids let a progress bar find layers as background, secondaryProgress and progress;
        // the half star is the secondary layer.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, halfStar, bitmapDrawable2});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * mutate() gives this drawable its own state so the filter is not shared with other drawables
     * from the same resource; a null mode falls back to TintDefaults.MODE.
     */
    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
        int[] tintIds = TintConstants.IDS;
        Drawable mutate = drawable.mutate();
        if (mode == null) {
            mode = TintDefaults.MODE;
        }
        PorterDuff.Mode defaultMode = TintDefaults.MODE;
        PorterDuffColorFilter createColorFilter;
        // The filter is built while holding the TintDefaults class lock, so concurrent callers
        // serialize on DrawableLoader.createColorFilter.
        synchronized (TintDefaults.class) {
            createColorFilter = DrawableLoader.createColorFilter(color, mode);
        }
        mutate.setColorFilter(createColorFilter);
    }

    /**
     * Empty lists are not sent; otherwise the whole batch goes to the host overlay in one
     * sendMessages call, in list order.
     */
    public void dispatch(List list) {
        if (!list.isEmpty()) {
            ((OverlayHost) this.callback).overlay.sendMessages(list);
        }
    }

    /**
     * Single ids are checked first, then the groups stored by the no-arg constructor, so this
     * needs that constructor's int arrays; an id matching nothing returns null.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (resId == R.drawable.abc_switch_thumb_material) {
            int[] colors = new int[3];
            int[][] states = new int[3][];
            ColorStateList thumbColors = ThemeColors.getColorStateList(context, R.attr.colorSwitchThumbNormal);
            // A stateful theme list is sampled for its disabled and default colours; a plain
            // colour or none falls back to ThemeColors lookups. Either way the checked state uses
            // colorControlActivated.
            if (thumbColors == null || !thumbColors.isStateful()) {
                states[0] = ThemeColors.DISABLED_STATES;
                colors[0] = ThemeColors.getDisabledColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = ThemeColors.getColor(context, R.attr.colorSwitchThumbNormal);
            } else {
                states[0] = ThemeColors.DISABLED_STATES;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = thumbColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createControlTint(context, ThemeColors.getColor(context, R.attr.colorButtonNormal));
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            // A base of 0 makes the resting colour 0, so only the pressed and focused states show
            // the highlight mix.
            return createControlTint(context, 0);
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return createControlTint(context, ThemeColors.getColor(context, R.attr.colorAccent));
        }
        if (resId == R.drawable.abc_spinner_mtrl_am_alpha || resId == R.drawable.abc_spinner_textfield_background_material) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_spinner);
        }
        // Groups are checked in the order targets, keyCounts, slotCounts, then the seekbar thumb
        // id.
        return contains((int[]) targets, resId) ? ThemeColors.getColorStateList(context, R.attr.colorControlNormal) : contains((int[]) keyCounts, resId) ? ColorResources.getColorStateList(context, R.color.abc_tint_default) : contains((int[]) slotCounts, resId) ? ColorResources.getColorStateList(context, R.color.abc_tint_btn_checkable) : resId == R.drawable.abc_seekbar_thumb_material ? ColorResources.getColorStateList(context, R.color.abc_tint_seek_thumb) : null;
    }

    // Searches the controls from the topmost one down.
    public PadControl findTarget(float x, float y) {
        // An empty viewport gives no pad a screen position, so nothing can be hit.
        if (((Corner) this.viewport).isEmpty()) {
            return null;
        }
        Corner bounds = (Corner) this.viewport;
        // Pad sizes scale with the shorter side. Example: a 1000x500 viewport at left 0, top 0
        // gives min 500, and a pad at x 0.5, y 0.5, size 0.2 is centred at (500, 250) with radius
        // 50, or 57.5 for a stick.
        float min = Math.min(bounds.width, bounds.height);
        List list = (List) this.targets;
        list.getClass();
        // Walking backwards gives later list entries priority where pads overlap; the first hit
        // wins.
        Iterator listIterator = new ReverseListIterable(list).iterator();
        while (true) {
            ListIterator reversed = ((ReverseIteratorImpl) listIterator).delegate;
            if (!reversed.hasPrevious()) {
                return null;
            }
            PadControl pad = (PadControl) reversed.previous();
            Corner corner = (Corner) this.viewport;
            float dx = x - ((pad.x * corner.width) + corner.left);
            // Offsets are measured from the pad centre; in the example a touch at (540, 280) gives
            // dx 40, dy 30, distance 50, which is a hit.
            float dy = y - ((pad.y * corner.height) + corner.top);
            float size = pad.size;
            // Rectangles test each axis on its own: half width from halfWidth(min), half height
            // size*min/2.
            if (pad.isRectangle()) {
                if (Math.abs(dx) <= pad.halfWidth(min) && Math.abs(dy) <= (size * min) / 2.0f) {
                    return pad;
                }
            } else if (((float) Math.hypot(dx, dy)) <= ((size * min) / 2.0f) * (pad.type == ControlType.STICK ? 1.15f : 1.0f)) {
                // Sticks accept touches slightly outside their drawn circle.
                return pad;
            }
        }
    }

    /**
     * An id already in the map is ignored, so a repeated down for the same pointer sends nothing.
     */
    public void onPointerDown(float x, float y, int pointerId) {
        List events;
        LinkedHashMap pointers = (LinkedHashMap) this.activePointers;
        if (!pointers.containsKey(pointerId)) {
            PadControl target = findTarget(x, y);
            // Pointers that must not act are still stored with this sentinel, so a later down for
            // the same id is ignored.
            Object ignored = Sentinels.EMPTY_VALUE;
            if (target == null) {
                Integer boxedId = pointerId;
                Collection values = pointers.values();
                values.getClass();
                if (!values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (it.next() instanceof DragState) {
                            // Only one pointer drags at a time.
                            pointers.put(boxedId, ignored);
                            return;
                        }
                    }
                }
                // A touch on empty space becomes a drag, which onPointerMove turns into pointer
                // motion.
                pointers.put(boxedId, new DragState(x, y));
                return;
            }
            String controlId = target.id;
            Collection values2 = pointers.values();
            values2.getClass();
            if (!values2.isEmpty()) {
                Iterator it2 = values2.iterator();
                while (it2.hasNext()) {
                    PointerState state = (PointerState) it2.next();
                    // A control already held by another pointer is not pressed again; the new
                    // pointer gets the sentinel instead.
                    if ((state instanceof ButtonState) && s00.a(((ButtonState) state).controlId, controlId) || (state instanceof StickState) && s00.a(((StickState) state).controlId, controlId)) {
                        pointers.put(pointerId, ignored);
                        return;
                    }
                }
            }
            // Ordinal 0 presses a key, 1 a mouse button or wheel, 2 a stick; any other ordinal
            // goes to Preconditions.throwUnsupported.
            int ordinal = target.type.ordinal();
            if (ordinal == 0) {
                pointers.put(pointerId, new ButtonState(controlId));
                String key = target.key;
                if (key != null) {
                    // pressKey sends a key down only for the key's first holder.
                    dispatch(pressKey(key));
                }
            } else if (ordinal == 1) {
                pointers.put(pointerId, new ButtonState(controlId));
                ButtonSide side = target.button;
                if (side == null) {
                    // A mouse control with no side acts as the left button.
                    side = ButtonSide.LEFT;
                }
                LinkedHashMap slots = (LinkedHashMap) this.slotCounts;
                // The first three sides are mouse buttons, the others scroll the wheel.
                int sideOrdinal = side.ordinal();
                Integer slot;
                if (sideOrdinal == 0) {
                    slot = 0;
                } else if (sideOrdinal == 1) {
                    slot = 1;
                } else if (sideOrdinal == 2) {
                    slot = 2;
                } else {
                    slot = null;
                }
                if (slot != null) {
                    int intValue = slot;
                    Integer count = (Integer) slots.get(slot);
                    int newCount = (count != null ? count.intValue() : 0) + 1;
                    slots.put(slot, Integer.valueOf(newCount));
                    // Counting per slot means two controls on the same button send one
                    // MouseDownEvent; a second press yields cu.a.
                    events = newCount == 1 ? Lists.of(new MouseDownEvent(intValue)) : cu.a;
                } else {
                    // One wheel notch.
                    events = Lists.of(new WheelEvent(0, side == ButtonSide.WHEEL_UP ? 120 : -120));
                }
                dispatch(events);
            } else if (ordinal == 2) {
                // The stick starts with eu.a as its held keys, and updateStickKeys then works out
                // the real set at the touch point.
                pointers.put(pointerId, new StickState(controlId, eu.a));
                updateStickKeys(pointerId, target, x, y);
            } else {
                Preconditions.throwUnsupported();
                return;
            }
            ((OverlayHost) this.callback).refresh();
        }
    }

    /**
     * Only drag and stick pointers react to moves; button pointers and unknown ids are left
     * unchanged.
     */
    public void onPointerMove(float x, float y, int pointerId) {
        PadControl pad;
        OverlayHost host = (OverlayHost) this.callback;
        LinkedHashMap pointers = (LinkedHashMap) this.activePointers;
        PointerState state = (PointerState) pointers.get(Integer.valueOf(pointerId));
        if (state != null) {
            if (state instanceof DragState) {
                DragState drag = (DragState) state;
                float dx = x - drag.x;
                float dy = y - drag.y;
                // The stored position is replaced before anything is sent, so the next move
                // measures from here; a zero delta sends nothing.
                pointers.put(Integer.valueOf(pointerId), new DragState(x, y));
                if (dx != 0.0f || dy != 0.0f) {
                    RemoteControlOverlay controlOverlay = host.overlay;
                    ViewportState viewportState = controlOverlay.viewport;
                    // normalizedPoint scales the raw delta by the viewport scale; a null result
                    // skips sending, but the new position is already stored.
                    FloatPair contentPointFromScaledDelta = DisplayUtils.normalizedPoint(dx, dy, viewportState.scale);
                    if (contentPointFromScaledDelta != null) {
                        float deltaX = ((Number) contentPointFromScaledDelta.first).floatValue();
                        float deltaY = ((Number) contentPointFromScaledDelta.second).floatValue();
                        FloatPair content = viewportState.toContentPoint(x, y);
                        // The encoder gets the finger's absolute content point together with the
                        // scaled delta.
                        controlOverlay.eventEncoder.encodeMove(((Number) content.first).floatValue(), ((Number) content.second).floatValue(), deltaX, deltaY);
                        controlOverlay.scheduleRender();
                    }
                }
            } else if (state instanceof StickState) {
                // The stick's pad is looked up by id on every move; if it is gone from targets,
                // the move is ignored and its keys stay held.
                Iterator it = ((List) this.targets).iterator();
                while (true) {
                    if (it.hasNext()) {
                        pad = (PadControl) it.next();
                        if (s00.a(pad.id, ((StickState) state).controlId)) {
                            break;
                        }
                    } else {
                        pad = null;
                        break;
                    }
                }
                if (pad != null) {
                    updateStickKeys(pointerId, pad, x, y);
                    host.refresh();
                }
            }
        }
    }

    /**
     * The pointer is removed first, so a second up for the same id does nothing.
     */
    public void onPointerUp(int pointerId) {
        LinkedHashMap pointers = (LinkedHashMap) this.activePointers;
        PointerState state = (PointerState) pointers.remove(Integer.valueOf(pointerId));
        if (state != null) {
            if (state instanceof ButtonState) {
                Iterator it = ((List) this.targets).iterator();
                PadControl pad;
                while (true) {
                    if (!it.hasNext()) {
                        pad = null;
                        break;
                    }
                    pad = (PadControl) it.next();
                    if (s00.a(pad.id, ((ButtonState) state).controlId)) {
                        break;
                    }
                }
                List events = cu.a;
                ControlType type = pad != null ? pad.type : null;
                // The ControlType ordinal is remapped through ControlTypeOrdinals.INDEX; a missing
                // pad gives -1 and sends nothing, index 1 releases the pad's key and index 2 its
                // mouse side.
                int ordinal = type == null ? -1 : ControlTypeOrdinals.INDEX[type.ordinal()];
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        ButtonSide side = pad.button;
                        // Wheel sides map to no slot, so releaseDirection returns cu.a for them
                        // and nothing is sent on release.
                        events = releaseDirection(side == null ? ButtonSide.LEFT : side);
                    }
                } else {
                    List released = null;
                    String key = pad.key;
                    if (key != null) {
                        released = releaseKey(key);
                    }
                    if (released != null) {
                        events = released;
                    }
                }
                dispatch(events);
            } else if (state instanceof StickState) {
                // Each key the stick holds is released, but releaseKey sends a key up only where
                // this was the last holder.
                Iterable<String> keys = (Iterable<String>) ((StickState) state).keys;
                ArrayList arrayList = new ArrayList();
                for (String key : keys) {
                    CollectionUtils.addAll(arrayList, releaseKey(key));
                }
                dispatch(arrayList);
            }
            ((OverlayHost) this.callback).refresh();
        }
    }

    // Counts presses per key so that only the first one sends a key down.
    public List pressKey(String key) {
        // Example: two buttons on the same key. The first press reaches count 1 and sends
        // KeyDownEvent; the second reaches count 2 and sends nothing.
        LinkedHashMap counts = (LinkedHashMap) this.keyCounts;
        Integer count = (Integer) counts.get(key);
        int newCount = (count != null ? count.intValue() : 0) + 1;
        counts.put(key, Integer.valueOf(newCount));
        if (newCount == 1) {
            return Lists.of(new KeyDownEvent(0, key, KeyCodeLookup.keyCodeOf(key)));
        }
        return cu.a;
    }

    /**
     * Mirror of pressKey: count 2 drops to 1 and sends nothing, count 1 removes the entry and
     * sends KeyUpEvent, and an unknown key returns cu.a.
     */
    public List releaseKey(String key) {
        LinkedHashMap counts = (LinkedHashMap) this.keyCounts;
        Integer count = (Integer) counts.get(key);
        cu empty = cu.a;
        if (count == null) {
            return empty;
        }
        int intValue = count.intValue();
        if (intValue > 1) {
            counts.put(key, Integer.valueOf(intValue - 1));
            return empty;
        }
        counts.remove(key);
        return Lists.of(new KeyUpEvent(0, key, KeyCodeLookup.keyCodeOf(key)));
    }

    /**
     * Releases everything regardless of counts, and does nothing when all three maps are empty.
     */
    public void cancelAll() {
        LinkedHashMap slots = (LinkedHashMap) this.slotCounts;
        LinkedHashMap keys = (LinkedHashMap) this.keyCounts;
        LinkedHashMap pointers = (LinkedHashMap) this.activePointers;
        if (!pointers.isEmpty() || !keys.isEmpty() || !slots.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            Set pressedKeys = keys.keySet();
            pressedKeys.getClass();
            for (String key : (Iterable<String>) pressedKeys) {
                arrayList.add(new KeyUpEvent(0, Objects.requireNonNull(key), KeyCodeLookup.keyCodeOf(key)));
            }
            Set pressedSlots = slots.keySet();
            pressedSlots.getClass();
            // Mouse ups follow the key ups, in KeyOrder.NATURAL order of slot.
            Iterator it = CollectionsUtils.sortedKeys(pressedSlots, KeyOrder.NATURAL).iterator();
            while (it.hasNext()) {
                int intValue = ((Number) it.next()).intValue();
                arrayList.add(new MouseUpEvent(intValue));
            }
            // Counts and pointers are cleared before dispatch, so a later onPointerUp for an old
            // pointer finds nothing and sends no second release.
            keys.clear();
            slots.clear();
            pointers.clear();
            dispatch(arrayList);
            ((OverlayHost) this.callback).refresh();
        }
    }

    /**
     * Uses the same side-to-slot mapping as onPointerDown; the two must stay in step or the counts
     * will not balance.
     */
    public List releaseDirection(ButtonSide side) {
        LinkedHashMap slots = (LinkedHashMap) this.slotCounts;
        int ordinal = side.ordinal();
        Integer slot;
        if (ordinal == 0) {
            slot = 0;
        } else if (ordinal == 1) {
            slot = 1;
        } else if (ordinal == 2) {
            slot = 2;
        } else {
            slot = null;
        }
        cu empty = cu.a;
        if (slot != null) {
            int intValue = slot;
            Integer count = (Integer) slots.get(slot);
            if (count != null) {
                int intValue2 = count.intValue();
                if (intValue2 > 1) {
                    slots.put(slot, Integer.valueOf(intValue2 - 1));
                    return empty;
                }
                slots.remove(slot);
                return Lists.of(new MouseUpEvent(intValue));
            }
        }
        return empty;
    }

    public void updateStickKeys(int pointerId, PadControl pad, float x, float y) {
        LinkedHashMap pointers = (LinkedHashMap) this.activePointers;
        Object current = pointers.get(pointerId);
        StickState stick;
        // Nothing happens unless the pointer currently holds a StickState and the pad defines
        // directions.
        if (current instanceof StickState) {
            stick = (StickState) current;
        } else {
            stick = null;
        }
        if (stick != null) {
            Set previous = stick.keys;
            StickDirections directions = pad.directions;
            if (directions != null) {
                Corner corner = (Corner) this.viewport;
                float min = Math.min(corner.width, corner.height);
                Corner origin = (Corner) this.viewport;
                float dx = x - ((pad.x * origin.width) + origin.left);
                float dy = y - ((pad.y * origin.height) + origin.top);
                float radius = (pad.size * min) / 2.0f;
                boolean diagonal = directions.allowDiagonal;
                Collection edges = eu.a;
                // A non-positive radius or a NaN or infinite offset (NaN fails the <= test) leaves
                // edges as eu.a.
                if (!(radius <= 0.0f) && Math.abs(dx) <= Float.MAX_VALUE && Math.abs(dy) <= Float.MAX_VALUE) {
                    float hypot = (float) Math.hypot(dx, dy);
                    // A quarter of the radius around the centre is a dead zone.
                    if (!(hypot < radius * 0.25f)) {
                        // Example: radius 50 puts the dead zone below 12.5. dx 30, dy -20 gives a
                        // distance of about 36.1; with diagonals, dx/distance 0.83 and
                        // |dy|/distance 0.55 both pass, giving RIGHT and UP; without diagonals
                        // only the larger axis, RIGHT, counts.
                        edges = new LinkedHashSet(2);
                        Edge up = Edge.UP;
                        Edge down = Edge.DOWN;
                        Edge left = Edge.LEFT;
                        Edge right = Edge.RIGHT;
                        if (diagonal) {
                            // 0.3827 is sin(22.5°): an axis counts once the touch is more than 22.5° off the other axis.
                            if (Math.abs(dx) / hypot > 0.3827f) {
                                edges.add(dx > 0.0f ? right : left);
                            }
                            if (Math.abs(dy) / hypot > 0.3827f) {
                                edges.add(dy > 0.0f ? down : up);
                            }
                        } else if (Math.abs(dx) >= Math.abs(dy)) {
                            edges.add(dx > 0.0f ? right : left);
                        } else {
                            edges.add(dy > 0.0f ? down : up);
                        }
                    }
                }
                LinkedHashSet pressed = new LinkedHashSet();
                Iterator it = edges.iterator();
                while (it.hasNext()) {
                    // Edge ordinals 0 to 3 select the up, down, left and right keys of the
                    // directions.
                    int ordinal = ((Edge) it.next()).ordinal();
                    String key;
                    if (ordinal == 0) {
                        key = directions.up;
                    } else if (ordinal == 1) {
                        key = directions.down;
                    } else if (ordinal == 2) {
                        key = directions.left;
                    } else if (ordinal == 3) {
                        key = directions.right;
                    } else {
                        Preconditions.throwUnsupported();
                        return;
                    }
                    pressed.add(key);
                }
                // Only changes are sent: keys dropped since the last call are released before new
                // ones are pressed, so moving from RIGHT to UP sends RIGHT up, then UP down.
                if (!pressed.equals(previous)) {
                    ArrayList arrayList = new ArrayList();
                    Iterator released = CollectionUtils2.minus(previous, pressed).iterator();
                    while (released.hasNext()) {
                        CollectionUtils.addAll(arrayList, releaseKey((String) released.next()));
                    }
                    Iterator added = CollectionUtils2.minus(pressed, previous).iterator();
                    while (added.hasNext()) {
                        CollectionUtils.addAll(arrayList, pressKey((String) added.next()));
                    }
                    String controlId = stick.controlId;
                    controlId.getClass();
                    // The new set is stored even when dispatch sends nothing because the key
                    // counts were shared.
                    pointers.put(Integer.valueOf(pointerId), new StickState(controlId, pressed));
                    dispatch(arrayList);
                }
            }
        }
    }

    /**
     * Row constructor: stores the root and the five child views, in bind's order.
     */
    public GestureTracker(LinearLayout root, ImageView chevronView, ImageView iconView, TextView subtitleView, TextView titleView, TextView valueView) {
        this.callback = root;
        this.targets = chevronView;
        this.viewport = iconView;
        this.activePointers = subtitleView;
        this.keyCounts = titleView;
        this.slotCounts = valueView;
    }

    /**
     * Overlay constructor: an empty pad list via cu.a, the Corner.DEFAULT viewport and empty
     * insertion-ordered maps; the pointer methods need this form.
     */
    public GestureTracker(OverlayHost host) {
        this.callback = host;
        this.targets = cu.a;
        this.viewport = Corner.DEFAULT;
        this.activePointers = new LinkedHashMap();
        this.keyCounts = new LinkedHashMap();
        this.slotCounts = new LinkedHashMap();
    }

    /**
     * Sets only callback and slotCounts; targets, viewport, activePointers and keyCounts stay
     * null.
     */
    public GestureTracker(ViewportHost host) {
        host.getClass();
        this.callback = host;
        this.slotCounts = Defaults.EMPTY;
    }
}
