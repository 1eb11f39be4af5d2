/*
 * Binds a list of DeckButton models to square tiles in a RecyclerView, building each tile's face,
 * border, gloss, shadow, icon and label from the model plus adapter-wide state. That state lives
 * in public fields (bitmaps, pressedIds, repeatIds, selectedId, lockThreshold, buttonSize, gap)
 * that onBindViewHolder reads on every bind. Slots with no button draw as a plain face, locked
 * when at or past lockThreshold. Unlocked tiles get a DeckTouchListener, and animatePress scales a
 * tile while recording it in bouncingViews so a bind during the animation leaves its scale and
 * alpha alone.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.DeckButton;

public final class DeckButtonAdapter extends RecyclerView.Adapter<DeckViewHolder> {
    public static final int FACE_COLOR;
    public static final int LOCKED_COLOR;
    public static final int STROKE_COLOR;
    public final CallbackDispatcher deckViewHolderFactory;
    /**
     * Icon hash to Bitmap; a button whose hash is missing here is drawn as text only.
     */
    public Map bitmaps;
    /**
     * Id whose shake is running, so rebinding a still-selected button does not restart the shake.
     */
    public String animatedId;
    public float density;
    public final DeckActionHandler listener;
    /**
     * Positions at or past this index are locked; Integer.MAX_VALUE locks none by position.
     */
    public int lockThreshold;
    /**
     * Ids drawn shrunk to 0.86 scale with content at 0.72 alpha when bound.
     */
    public final HashSet pressedIds;
    /**
     * Ids whose tiles get the highlighted border and raised shadow; the pulsing badge additionally
     * needs getRepeat() to be true.
     */
    public Set repeatIds;
    public String selectedId;
    public List buttons;
    /**
     * Tile roots currently in a press animation; binds skip resetting their scale and alpha.
     */
    public final HashSet bouncingViews;
    /**
     * Tile size in pixels; 0 leaves the XML layout sizes untouched.
     */
    public int buttonSize;
    /**
     * Split in half as the margin on each side of a tile, so adjacent tiles sit a full gap apart.
     */
    public int gap;

    static {
        // Parsed once when the class loads; used for every tile's outer face, for empty slots and
        // for the outer stroke.
        FACE_COLOR = Color.parseColor("#F0F1F5");
        LOCKED_COLOR = Color.parseColor("#E7E9EE");
        STROKE_COLOR = Color.parseColor("#D2D5DE");
    }

    public DeckButtonAdapter(DeckActionHandler listener, CallbackDispatcher deckViewHolderFactory) {
        this.listener = listener;
        this.deckViewHolderFactory = deckViewHolderFactory;
        this.buttons = CollectionsKt.emptyList();
        this.bitmaps = MapsKt.emptyMap();
        this.repeatIds = SetsKt.emptySet();
        this.lockThreshold = Integer.MAX_VALUE;
        this.pressedIds = new HashSet();
        // Stable ids may only be switched before any observer registers; RecyclerView throws
        // otherwise.
        setHasStableIds(true);
        this.bouncingViews = new HashSet();
    }

    /**
     * Shifts the HSV value by lightnessDelta, clamped to 0..1, keeping hue and alpha; value 0.5
     * with +0.12 gives 0.62, while value 0.95 with +0.12 clamps to 1.0. When lightening a very
     * dark colour (value under 0.2) saturation is also cut by 10%.
     */
    public static int shadeColor(int color, float lightnessDelta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (lightnessDelta > 0.0F && hsv[2] < 0.2F) {
            hsv[1] *= 0.9F;
        }
        hsv[2] = RangesKt.coerceIn(hsv[2] + lightnessDelta, 0.0F, 1.0F);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @Override
    public final int getItemCount() {
        return buttons.size();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final void onBindViewHolder(DeckViewHolder holder, int position) {
        DeckViewHolder deckHolder = holder;
        DeckViewBindings bindings = deckHolder.bindings;
        // A position past the end of buttons gives null and the empty-slot drawing below.
        DeckButton button = (DeckButton) CollectionsKt.getOrNull(buttons, position);
        View root = (FrameLayout) bindings.root;
        View gloss = (View) bindings.gloss;
        ImageView lock = (ImageView) bindings.lock;
        View anchor = (View) bindings.anchor;
        View running = (TextView) bindings.running;
        ImageView icon = (ImageView) bindings.icon;
        View content = (FrameLayout) bindings.content;
        TextView label = (TextView) bindings.label;
        density = root.getResources().getDisplayMetrics().density;
        int size = buttonSize;
        // Inset is 5.5% of the tile on each side: a 200 px tile gives inset 11 and content 178.
        int inset = (int) (((float) size) * 0.055F);
        int contentSize = size - (inset * 2);
        // Skipped until buttonSize is set, so tiles are not forced to zero size.
        if (size > 0) {
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) layoutParams;
            contentParams.width = contentSize;
            contentParams.height = contentSize;
            contentParams.setMargins(inset, inset, inset, inset);
            content.setLayoutParams(contentParams);
            ViewGroup.LayoutParams layoutParams2 = root.getLayoutParams();
            ViewGroup.MarginLayoutParams rootParams = (ViewGroup.MarginLayoutParams) layoutParams2;
            rootParams.height = buttonSize;
            int halfGap = gap / 2;
            rootParams.setMargins(halfGap, halfGap, halfGap, halfGap);
            root.setLayoutParams(rootParams);
        }
        // Outer corners are 20% of the tile; inner content corners below are 18% of the content.
        float f = buttonSize * 0.2F;
        GradientDrawable tile = new GradientDrawable();
        tile.setColor(FACE_COLOR);
        tile.setCornerRadius(f);
        // At least 1 px, so densities under 1 still draw a stroke.
        int strokeWidth = (int) density;
        tile.setStroke(strokeWidth < 1 ? 1 : strokeWidth, STROKE_COLOR);
        root.setBackground(tile);
        float contentSizeF = contentSize;
        float cornerRadius = 0.18F * contentSizeF;
        String labelText;
        float iconRatio;
        // Icon-only buttons (empty label) get a larger icon
        if (button != null && (labelText = button.getLabel()) != null && labelText.length() == 0) {
            iconRatio = 0.88F;
        } else {
            iconRatio = 0.5F;
        }
        // With content 178 px, an icon-only button gets 156 px and others 89 px; never below 24
        // px.
        int iconSize = (int) (iconRatio * contentSizeF);
        if (iconSize < 24) {
            iconSize = 24;
        }
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        icon.setLayoutParams(params);
        // Content size in dp times 0.115, used as sp with a floor of 10: 178 px at density 2 gives
        // about 10.2.
        float textSize = contentSizeF / root.getResources().getDisplayMetrics().density * 0.115F;
        label.setTextSize(textSize < 10.0F ? 10.0F : textSize);
        label.setPadding(label.getPaddingLeft(), 0, label.getPaddingRight(), (int) (contentSizeF * 0.085F));
        boolean pressed = button != null && pressedIds.contains(button.getId());
        // Views mid-press keep their animated scale; others snap to the pressed or released look.
        if (!bouncingViews.contains(root)) {
            root.setScaleX(pressed ? 0.86F : 1.0F);
            root.setScaleY(pressed ? 0.86F : 1.0F);
            content.setAlpha(pressed ? 0.72F : 1.0F);
        }
        // Clears any offset left from an earlier shake on this recycled view.
        root.setTranslationX(0.0F);
        boolean repeating = button != null && button.getRepeat() && this.repeatIds.contains(button.getId());
        running.setVisibility(repeating ? 0 : 8);
        // An existing pulse is kept across rebinds so it does not restart; when not repeating, it
        // is cancelled and the badge alpha restored.
        if (repeating && deckHolder.repeatAnimator == null) {
            // Alpha pulses between 0.45 and 1 over 850 ms per cycle.
            ObjectAnimator animator = ObjectAnimator.ofFloat(running, View.ALPHA, new float[]{0.45F, 1.0F});
            animator.setDuration(850L);
            animator.setRepeatCount(-1);
            animator.setRepeatMode(2);
            animator.start();
            deckHolder.repeatAnimator = animator;
        } else if (!repeating) {
            Animator previous = deckHolder.repeatAnimator;
            if (previous != null) {
                previous.cancel();
            }
            deckHolder.repeatAnimator = null;
            running.setAlpha(1.0F);
        }
        // Empty slot: no label, icon or anchor, a flat face, no touch handling, and a lock only by
        // position.
        if (button == null) {
            label.setText("");
            icon.setVisibility(8);
            anchor.setVisibility(8);
            boolean lockedSlot = position >= this.lockThreshold;
            lock.setVisibility(lockedSlot ? 0 : 8);
            root.setContentDescription(lockedSlot ? root.getContext().getString(R.string.deck_locked_key) : null);
            gloss.setBackground(null);
            GradientDrawable emptyFace = new GradientDrawable();
            emptyFace.setColor(LOCKED_COLOR);
            emptyFace.setCornerRadius(cornerRadius);
            content.setBackground(emptyFace);
            content.setClipToOutline(true);
            content.setElevation(0.0F);
            content.setOutlineAmbientShadowColor(-16777216);
            content.setOutlineSpotShadowColor(-16777216);
            root.setOnTouchListener(null);
            root.setClickable(false);
            return;
        }
        boolean locked;
        // A button is locked if its slot is past lockThreshold or the model marks it locked.
        if (position < lockThreshold && !button.getLocked()) {
            locked = false;
        } else {
            locked = true;
        }
        lock.setVisibility(locked ? 0 : 8);
        label.setText(button.getLabel());
        // Color.parseColor throws IllegalArgumentException if the model's colour string cannot be
        // parsed; the same holds for getBg below.
        label.setTextColor(Color.parseColor(button.getLabelColor()));
        boolean selected = Intrinsics.areEqual(this.selectedId, button.getId());
        boolean repeatingId = this.repeatIds.contains(button.getId());
        int bgColor = Color.parseColor(button.getBg());
        // Face runs from the bg colour lightened by 0.12 at top-left to darkened by 0.16 at
        // bottom-right.
        int[] faceColors = new int[3];
        faceColors[0] = shadeColor(bgColor, 0.12F);
        faceColors[1] = bgColor;
        faceColors[2] = shadeColor(bgColor, -0.16F);
        GradientDrawable face = new GradientDrawable(GradientDrawable.Orientation.TL_BR, faceColors);
        face.setCornerRadius(cornerRadius);
        GradientDrawable border = new GradientDrawable();
        border.setColor(0);
        border.setCornerRadius(cornerRadius);
        // Selection wins over repeating for the 2 dp border; otherwise a thin border of at least 1
        // px.
        if (selected) {
            border.setStroke((int) (2.0F * this.density), Color.parseColor("#E53935"));
        } else if (repeatingId) {
            border.setStroke((int) (2.0F * this.density), -1275068417);
        } else {
            int borderWidth = (int) this.density;
            border.setStroke(borderWidth < 1 ? 1 : borderWidth, 452984831);
        }
        GradientDrawable[] drawables = {face, border};
        content.setBackground(new LayerDrawable(drawables));
        // Bottom shading is added only when the tile has both an icon hash and a non-empty label.
        boolean shadeBottom = button.getIconHash() != null && button.getLabel().length() > 0;
        int[] shineColors = {0x24FFFFFF, 0xFFFFFF, 0xFFFFFF};
        GradientDrawable shine = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shineColors);
        Drawable glossDrawable = shine;
        shine.setCornerRadius(cornerRadius);
        if (shadeBottom) {
            // Darken the bottom so the label stays readable over the icon
            int[] shadeColors = {0, 0, 0x1A000000, 0x6B000000};
            GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadeColors);
            shade.setCornerRadius(cornerRadius);
            Drawable[] layers = new GradientDrawable[]{shine, shade};
            glossDrawable = new LayerDrawable(layers);
        }
        gloss.setBackground(glossDrawable);
        content.setClipToOutline(true);
        // Selected or repeating tiles rise to 10 dp with a tinted shadow; the rest stay flat.
        content.setElevation(root.getResources().getDisplayMetrics().density * (!repeatingId && !selected ? 0.0F : 10.0F));
        int shadowColor;
        if (selected) {
            shadowColor = Color.parseColor("#E53935");
        } else if (repeatingId) {
            shadowColor = shadeColor(Color.parseColor(button.getBg()), 0.2F);
        } else {
            shadowColor = -16777216;
        }
        content.setOutlineAmbientShadowColor(shadowColor);
        content.setOutlineSpotShadowColor(shadowColor);
        anchor.setVisibility(button.getAnchor() ? 0 : 8);
        // Locked tiles announce the locked-key string instead of the label.
        root.setContentDescription(locked ? root.getContext().getString(R.string.deck_locked_key) : button.getLabel());
        String iconHash = button.getIconHash();
        Bitmap bitmap;
        if (iconHash != null) {
            bitmap = (Bitmap) this.bitmaps.get(iconHash);
        } else {
            bitmap = null;
        }
        ViewGroup.LayoutParams labelLayoutParams = label.getLayoutParams();
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) labelLayoutParams;
        // With a bitmap the label is limited to one line; without one it may use two lines, larger
        // text (15% of content in dp, at least 12) and no bottom padding.
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
            icon.setVisibility(0);
            labelParams.gravity = 81;
            label.setMaxLines(1);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(8);
            labelParams.gravity = 17;
            label.setMaxLines(2);
            float largeTextSize = contentSizeF / root.getResources().getDisplayMetrics().density * 0.15F;
            label.setTextSize(largeTextSize < 12.0F ? 12.0F : largeTextSize);
            label.setPadding(label.getPaddingLeft(), 0, label.getPaddingRight(), 0);
        }
        label.setLayoutParams(labelParams);
        if (selected) {
            String id = button.getId();
            // Starts the shake once per selection; amplitude decays from 8 to 2 px over 1040 ms.
            if (!Intrinsics.areEqual(animatedId, id)) {
                animatedId = id;
                ObjectAnimator shake = ObjectAnimator.ofFloat(root, View.TRANSLATION_X,
                        new float[]{0.0F, -8.0F, 8.0F, -7.0F, 7.0F, -6.0F, 6.0F, -5.0F, 5.0F, -4.0F, 4.0F, -2.0F, 2.0F,
                        0.0F});
                shake.setDuration(1040L);
                shake.setInterpolator(new LinearInterpolator());
                // Once the shake is over, the same id may shake again on a later error.
                shake.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Compared so an older shake ending does not clear a newer selection's id.
                        if (Objects.equals(animatedId, id)) {
                            animatedId = null;
                        }
                    }
                });
                shake.start();
            }
        }
        // Locked tiles are neither clickable nor touchable, and skip the listener below.
        root.setClickable(!locked);
        if (locked) {
            root.setOnTouchListener(null);
            return;
        }
        // A fresh mutable long per bind is handed to the touch listener, so a recycled view does
        // not inherit an earlier one.
        Ref.LongRef gestureState = new Ref.LongRef();
        root.setOnTouchListener(new DeckTouchListener(gestureState, this, button, (byte) 1));
    }

    @Override
    public final DeckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deck_button, parent, false);
        FrameLayout root = (FrameLayout) view;
        // missingId follows each lookup, so the exception names the first required view that was
        // not found.
        int missingId = R.id.deckButtonContent;
        FrameLayout content = (FrameLayout) view.findViewById(R.id.deckButtonContent);
        if (content != null) {
            missingId = R.id.imageDeckIcon;
            ImageView icon = (ImageView) view.findViewById(R.id.imageDeckIcon);
            if (icon != null) {
                missingId = R.id.imageDeckLock;
                ImageView lock = (ImageView) view.findViewById(R.id.imageDeckLock);
                if (lock != null) {
                    missingId = R.id.textDeckLabel;
                    TextView label = (TextView) view.findViewById(R.id.textDeckLabel);
                    if (label != null) {
                        missingId = R.id.viewDeckAnchor;
                        View anchor = view.findViewById(R.id.viewDeckAnchor);
                        if (anchor != null) {
                            missingId = R.id.viewDeckGloss;
                            View gloss = view.findViewById(R.id.viewDeckGloss);
                            if (gloss != null) {
                                missingId = R.id.viewDeckRunning;
                                TextView running = (TextView) view.findViewById(R.id.viewDeckRunning);
                                if (running != null) {
                                    DeckViewBindings bindings = new DeckViewBindings(root, content, icon, lock, label, anchor, gloss, running);
                                    return new DeckViewHolder(bindings);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onViewRecycled(DeckViewHolder holder) {
        DeckViewHolder deckHolder = holder;
        Animator r2 = deckHolder.repeatAnimator;
        if (r2 != null) {
            r2.cancel();
        }
        deckHolder.repeatAnimator = null;
    }

    /**
     * targetScale of 1 or more is a release: 220 ms with a strong overshoot and content alpha back
     * to 1 over 160 ms; a press takes 70 ms, decelerating, and dims content to 0.72.
     */
    public final void animatePress(View view, float targetScale) {
        // Cancelling first stops a press and a release from animating the same view at once.
        view.animate().cancel();
        boolean released = targetScale >= 1.0F;

        View content = view.findViewById(R.id.deckButtonContent);
        // Registered before the animation starts so any bind during it leaves the scale alone; the
        // end action is a TaskRunnable.
        bouncingViews.add(view);
        // Without the content child, only the tile's scale animates.
        if (content != null) {
            ViewPropertyAnimator contentAnimator = content.animate();
            if (contentAnimator != null) {
                contentAnimator = contentAnimator.alpha(released ? 1.0F : 0.72F);
                if (contentAnimator != null) {
                    contentAnimator = contentAnimator.setDuration(released ? 160L : 70L);
                    if (contentAnimator != null) {
                        contentAnimator.start();
                    }
                }
            }
        }
        view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(released ? 220L : 70L)
                .setInterpolator(released ? new OvershootInterpolator(3.0F) : new DecelerateInterpolator())
                .withEndAction(new TaskRunnable(this, view, (byte) 12)).start();
    }
}
