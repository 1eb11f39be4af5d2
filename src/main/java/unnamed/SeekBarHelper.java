/*
 * Adds tick marks to a seek bar. It reads the thumb, the tick drawable and the tick tint from
 * attributes, tints the tick drawable, and draws it evenly along the track. loadAttributes must
 * run first: it stores the tick drawable, makes the view its callback, matches the drawable's
 * state to the view, and applies any tint. applyTint mutates the drawable before tinting, so the
 * tint does not spread to other users of the same drawable. drawTickMarks draws max + 1 ticks,
 * centered vertically between the paddings.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.obvolia.anydisplay.nogms.R;

public final class SeekBarHelper extends InputState {
    public ColorStateList tickTintList = null;
    public PorterDuff.Mode tickTintMode = null;
    /**
     * These flags record whether each tint attribute was given, so applyTint changes only what was
     * set.
     */
    public boolean hasTickTint = false;
    public boolean hasTickTintMode = false;
    /**
     * The tick drawable; when it is null, no ticks are drawn.
     */
    public Drawable tickMark;
    public final SeekBarView seekBar;

    public SeekBarHelper(SeekBarView seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    public final void applyTint() {
        Drawable tickMark = this.tickMark;
        // Nothing happens without a drawable, or when neither a tint list nor a tint mode was set.
        if (tickMark != null && (this.hasTickTint || this.hasTickTintMode)) {
            Drawable drawable = this.tickMark.mutate();
            this.tickMark = drawable;
            if (this.hasTickTint) {
                drawable.setTintList(this.tickTintList);
            }
            if (this.hasTickTintMode) {
                this.tickMark.setTintMode(this.tickTintMode);
            }
            // A stateful drawable gets the view's current state after tinting.
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            SeekBarView seekBarView = this.seekBar;
            int max = seekBarView.getMax();
            // A max of 0 or 1 draws no ticks.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                int halfHeight = 1;
                // A negative intrinsic size, which means the drawable has none, falls back to a
                // half-size of 1, giving a 2-pixel box.
                int halfWidth = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                if (intrinsicHeight >= 0) {
                    halfHeight = intrinsicHeight / 2;
                }
                // The bounds are centered on the origin, so each draw lands centered on the
                // current translation point.
                this.tickMark.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                // The spacing is the track width inside the paddings divided by max. For example,
                // width 220, paddings 10 and 10 and max 4 give 50, so ticks fall at 10, 60, 110,
                // 160 and 210.
                float width = (float) ((seekBarView.getWidth() - seekBarView.getPaddingLeft()) - seekBarView.getPaddingRight()) / max;
                int save = canvas.save();
                canvas.translate(seekBarView.getPaddingLeft(), seekBarView.getHeight() / 2);
                for (int tick = 0; tick <= max; tick++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(width, 0.0f);
                }
                // Restoring the canvas keeps these translations from affecting later drawing.
                canvas.restoreToCount(save);
            }
        }
    }

    @Override // unnamed.InputState
    public final void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // The parent always loads with the seek bar style, not with defStyleAttr.
        super.loadAttributes(attributeSet, R.attr.seekBarStyle);
        SeekBarView seekBarView = this.seekBar;
        Context context = seekBarView.getContext();
        UiHelper obtain = UiHelper.obtain(context, attributeSet, StyleableResources.seekBarAttrs, R.attr.seekBarStyle);
        TypedArray typedArray = (TypedArray) obtain.delegate;
        ViewCompat2.saveAttributeData(seekBarView, seekBarView.getContext(), StyleableResources.seekBarAttrs, attributeSet, (TypedArray) obtain.delegate, R.attr.seekBarStyle);
        // A themed drawable at index 0 replaces the thumb, but only when one is set.
        Drawable themedDrawable = obtain.getThemedDrawable(0);
        if (themedDrawable != null) {
            seekBarView.setThumb(themedDrawable);
        }
        Drawable drawable = obtain.getDrawable(1);
        Drawable previous = this.tickMark;
        // The old tick drawable is detached, so it no longer calls back into the view.
        if (previous != null) {
            previous.setCallback(null);
        }
        this.tickMark = drawable;
        if (drawable != null) {
            // The view becomes the drawable's callback, so the view redraws when the drawable
            // changes.
            drawable.setCallback(seekBarView);
            drawable.setLayoutDirection(seekBarView.getLayoutDirection());
            if (drawable.isStateful()) {
                drawable.setState(seekBarView.getDrawableState());
            }
            // This call uses only tint values from before; the tint read below is applied by the
            // final call.
            applyTint();
        }
        seekBarView.invalidate();
        if (typedArray.hasValue(3)) {
            // The mode is read with a default of -1, and the current mode is passed to
            // parseTintMode as the fallback.
            this.tickTintMode = TintModeUtils.parseTintMode(typedArray.getInt(3, -1), this.tickTintMode);
            this.hasTickTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            this.tickTintList = obtain.getColorStateList(2);
            this.hasTickTint = true;
        }
        // The typed array is released before the final tint, which reads only fields.
        obtain.recycle2();
        applyTint();
    }
}
