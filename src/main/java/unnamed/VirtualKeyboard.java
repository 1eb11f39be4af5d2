/*
 * Builds a dark horizontal toolbar of on-screen keys for the activity: a hidden message label, a
 * scrollable row of key chips, and a hide button. Key taps go through sendKey to the
 * ButtonHolder's canvas, using the current soft-modifier meta state. Modifier chips toggle through
 * the ButtonHolder and are kept in modifierViews, so updateModifiers can restyle them from a
 * SoftModifiers. rebuildKeys recreates the row and must run again after dirty changes, because the
 * modifier labels are chosen only while building.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

public final class VirtualKeyboard {
    public final Object keysRow;
    public Object messageView;
    /**
     * When true, rebuildKeys uses the symbol-style modifier labels; when false, the plain names.
     * Only rebuildKeys reads it.
     */
    public boolean dirty;
    public Object mainHandler;
    public final Object toolbar;
    public final Object executor;
    /**
     * Maps each modifier bit to its chip TextView, in insertion order; only rebuildKeys fills it.
     */
    public final Serializable modifierViews;
    public final Object activity;

    public VirtualKeyboard(DisplayActivity activity, ButtonHolder buttonHolder) {
        // The ButtonHolder passed in is kept here and later cast back to reach its canvas and
        // toggleModifier.
        this.executor = buttonHolder;
        this.activity = activity;
        // The toolbar is set up below as a horizontal, vertically centred bar. It has 14dp
        // elevation and is clickable, so touches on its background stop there.
        this.toolbar = new LinearLayout(activity);
        final TextView textView = new TextView(activity);
        this.messageView = textView;
        final HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        this.keysRow = new LinearLayout(activity);
        this.modifierViews = new LinkedHashMap();
        this.mainHandler = new Handler(Looper.getMainLooper());
        ((LinearLayout) this.toolbar).setOrientation(0);
        ((LinearLayout) this.toolbar).setGravity(16);
        ((View) this.toolbar).setBackgroundColor(Color.rgb(22, 22, 26));
        ((View) this.toolbar).setElevation(this.dp(14.0f));
        ((View) this.toolbar).setClickable(true);
        textView.setTextColor(-1);
        textView.setTextSize(15.0f);
        textView.setPadding(this.dp(12.0f), 0, this.dp(12.0f), 0);
        textView.setGravity(17);
        textView.setBackground(ThemeUi.createRoundRectDrawable(ThemeUi.ACCENT_SOFT_COLOR, this.dp(8.0f), null, 0));
        // The label starts GONE (8) and is shown only by setMessage with non-empty text.
        textView.setVisibility(8);
        final ViewGroup viewGroup = (ViewGroup) this.toolbar;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, this.dp(36.0f));
        layoutParams.setMarginStart(this.dp(8.0f));
        viewGroup.addView(textView, layoutParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Over-scroll mode 2 turns off the glow at the row's ends.
        scrollView.setOverScrollMode(2);
        ((LinearLayout) this.keysRow).setOrientation(0);
        ((LinearLayout) this.keysRow).setGravity(16);
        ((View) this.keysRow).setPadding(this.dp(6.0f), 0, this.dp(6.0f), 0);
        // The key row is 52dp high inside the scroll view. The scroll view then gets width 0 and
        // weight 1, so it takes whatever width the label and the 44dp button leave.
        scrollView.addView((View) this.keysRow, new LinearLayout.LayoutParams(-2, this.dp(52.0f)));
        ((ViewGroup) this.toolbar).addView(scrollView, new LinearLayout.LayoutParams(0, this.dp(52.0f), 1.0f));
        final View iconButton = ThemeUi.createIconButton(activity, R.drawable.ic_rc_collapse, activity.getString(R.string.rc_hide_keyboard), 44.0f);
        // The hide button ends text input and closes the system keyboard.
        iconButton.setOnClickListener(v -> ((ButtonHolder) this.executor).canvas.resetInput());
        final ViewGroup viewGroup2 = (ViewGroup) this.toolbar;
        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(this.dp(44.0f), this.dp(44.0f));
        layoutParams2.setMarginEnd(this.dp(6.0f));
        viewGroup2.addView(iconButton, layoutParams2);
        // This runs while dirty is still false, so the first row always has the plain modifier
        // names.
        this.rebuildKeys();
    }
    
    /**
     * Adds one key chip. Hold keys get a touch listener carrying a fresh ValueBox for that key;
     * other keys send once per click through sendKey.
     */
    public void addKey(final ButtonInfo info) {
        final String label = info.label;
        final TextView keyView = this.createKeyView(label);
        final String description = info.description;
        // The accessibility text falls back to the visible label when no description is given.
        keyView.setContentDescription((description != null) ? description : label);
        if (info.hold) {
            final ValueBox holdState = new ValueBox();
            keyView.setOnTouchListener(new DeckTouchListener(this, info, holdState, (byte) 2));
        }
        else {
            keyView.setOnClickListener(v -> this.sendKey(info));
        }
        final ViewGroup viewGroup = (ViewGroup) this.keysRow;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, this.dp(38.0f));
        layoutParams.setMarginStart(this.dp(3.0f));
        layoutParams.setMarginEnd(this.dp(3.0f));
        viewGroup.addView(keyView, layoutParams);
    }
    
    public void rebuildKeys() {
        // Clearing both the row and the map first keeps repeated calls from duplicating chips or
        // leaving stale entries for updateModifiers.
        final Context context;
        ((LinearLayout) this.keysRow).removeAllViews();
        ((LinkedHashMap) this.modifierViews).clear();
        this.addKey(new ButtonInfo("Escape", "Esc", null, false));
        this.addKey(new ButtonInfo("Tab", "Tab", null, false));
        // context is assigned inside this call and reused for the arrow descriptions below, so
        // this line must come first.
        this.addKey(new ButtonInfo("Space", "Space", (context = (DisplayActivity) this.activity).getString(R.string.rc_key_space), false));
        // Each pair is a modifier bit and its label; the bits 2, 4, 8 and 1 are passed to
        // toggleModifier and used as map keys.
        final Iterable modifiers = (this.dirty ? CollectionsKt.listOf(new Pair[] { new Pair(2, "⌃ control"), new Pair(4, "⌥ option"), new Pair(8, "⌘ command"), new Pair(1, "⇧ shift") }) : CollectionsKt.listOf(new Pair[] { new Pair(2, "Ctrl"), new Pair(4, "Alt"), new Pair(8, "Win"), new Pair(1, "Shift") }));
        for (final Object item : modifiers) {
            final Pair pair = (Pair) item;
            final int intValue = ((Number) pair.getFirst()).intValue();
            final String label = (String) pair.getSecond();
            final TextView keyView = this.createKeyView(label);
            keyView.setContentDescription(label);
            // Modifier chips call only toggleModifier with their bit, never sendKey.
            keyView.setOnClickListener(v -> ((ButtonHolder) this.executor).toggleModifier(intValue));
            ((LinkedHashMap) this.modifierViews).put(intValue, keyView);
            final ViewGroup viewGroup = (ViewGroup) this.keysRow;
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, this.dp(38.0f));
            layoutParams.setMarginStart(this.dp(3.0f));
            layoutParams.setMarginEnd(this.dp(3.0f));
            viewGroup.addView(keyView, layoutParams);
        }
        // Arrows, Delete, PgUp and PgDn are built as hold keys; the rest are plain taps.
        this.addKey(new ButtonInfo("ArrowLeft", "\u2190", context.getString(R.string.rc_key_left), true));
        this.addKey(new ButtonInfo("ArrowUp", "\u2191", context.getString(R.string.rc_key_up), true));
        this.addKey(new ButtonInfo("ArrowDown", "\u2193", context.getString(R.string.rc_key_down), true));
        this.addKey(new ButtonInfo("ArrowRight", "\u2192", context.getString(R.string.rc_key_right), true));
        this.addKey(new ButtonInfo("Delete", "Del", null, true));
        this.addKey(new ButtonInfo("Home", "Home", null, false));
        this.addKey(new ButtonInfo("End", "End", null, false));
        this.addKey(new ButtonInfo("PageUp", "PgUp", null, true));
        this.addKey(new ButtonInfo("PageDown", "PgDn", null, true));
        // i runs from 1 to 12, adding F1 through F12, each with the same text as code and label.
        for (int i = 1; i < 13; ++i) {
            this.addKey(new ButtonInfo("F" + i, "F" + i, null, false));
        }
    }
    
    public TextView createKeyView(final String text) {
        final DisplayActivity displayActivity = (DisplayActivity) this.activity;
        final TextView textView = new TextView(displayActivity);
        textView.setText(text);
        textView.setTextSize(14.0f);
        textView.setTextColor(-1);
        textView.setTypeface(Typeface.create("sans-serif-medium", 0));
        textView.setGravity(17);
        textView.setMinWidth(this.dp(46.0f));
        textView.setPadding(this.dp(12.0f), 0, this.dp(12.0f), 0);
        textView.setClickable(true);
        // Not focusable, so a tap leaves focus where it is.
        textView.setFocusable(false);
        // keyBackground builds a new drawable on each call, so no two chips share one instance.
        textView.setBackground(this.keyBackground());
        return textView;
    }
    
    public int dp(final float n) {
        // Converts dp to pixels through ThemeUi for the owning activity; every size in this class
        // goes through it.
        return ThemeUi.dpToPx((DisplayActivity) activity, n);
    }
    
    public RippleDrawable keyBackground() {
        return ThemeUi.createRippleDrawable(ThemeUi.createRoundRectDrawable(ThemeUi.SURFACE_COLOR, dp(9.0f), null, 0), ThemeUi.createRoundRectDrawable(-1, dp(9.0f), null, 0));
    }

    /** A tap on a key: the key goes out with the soft modifiers, which then drop unless locked. */
    public void sendKey(final ButtonInfo info) {
        final CanvasController canvas = ((ButtonHolder) this.executor).canvas;
        final SoftModifiers modifiers = canvas.inputState;
        // The meta state is read before releaseOnce, so this key still carries the pending
        // modifiers.
        canvas.sendEvents(CompatUtils.buildFlagEntries(modifiers.getMetaState(), info.code, ""));
        modifiers.releaseOnce();
        // Restyles the chips so they show the modifiers as they stand after the release.
        this.updateModifiers(modifiers);
    }

    public void setMessage(final String text) {
        final TextView textView = (TextView) this.messageView;
        textView.setText(text);
        // Empty text hides the label (GONE) and any other text shows it; null text throws on
        // length.
        textView.setVisibility((text.length() == 0) ? 8 : 0);
    }
    
    public void updateModifiers(final SoftModifiers cf) {
        for (final Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.modifierViews).entrySet()) {
            final int intValue = ((Number) entry.getKey()).intValue();
            final TextView textView = (TextView) entry.getValue();
            final float dp = this.dp(9.0f);
            // A bit with no stored state is drawn as OFF.
            ModifierState state = (ModifierState) cf.values.get(intValue);
            if (state == null) {
                state = ModifierState.OFF;
            }
            // Ordinal 0 gives a plain chip with the underline cleared, not selected. Ordinal 1
            // gives a soft accent fill with a 1.5dp accent border, selected. Ordinal 2 gives a
            // solid accent fill, underlined, selected.
            switch (state.ordinal()) {
                case 0: {
                    textView.setBackground(this.keyBackground());
                    // Masking with 0xFFFFFFF7 clears only the underline flag (0x8) and keeps the
                    // other paint flags.
                    textView.setPaintFlags(textView.getPaintFlags() & 0xFFFFFFF7);
                    textView.setSelected(false);
                    continue;
                }
                case 1: {
                    textView.setBackground(ThemeUi.createRippleDrawable(ThemeUi.createRoundRectDrawable(ThemeUi.ACCENT_SOFT_COLOR, dp, ThemeUi.ACCENT_COLOR, this.dp(1.5f)), ThemeUi.createRoundRectDrawable(-1, dp, null, 0)));
                    textView.setPaintFlags(textView.getPaintFlags() & 0xFFFFFFF7);
                    textView.setSelected(true);
                    continue;
                }
                case 2: {
                    textView.setBackground(ThemeUi.createRippleDrawable(ThemeUi.createRoundRectDrawable(ThemeUi.ACCENT_COLOR, dp, null, 0), ThemeUi.createRoundRectDrawable(-1, dp, null, 0)));
                    textView.setPaintFlags(textView.getPaintFlags() | 0x8);
                    textView.setSelected(true);
                    continue;
                }
                default: {
                    // ModifierState has no other value.
                    throw new NoWhenBranchMatchedException();
                }
            }
        }
    }
}
