/*
 * Reads a text appearance style resource into fields and turns it into a Typeface set on a
 * TextPaint. The constructor captures size, colours, style bits, a family code, a font resource
 * and shadow values. loadTypeface and resolveTypeface fill the mutable typeface, and fontLoaded
 * caches it once a final choice is made. fetchFontAsync applies a usable typeface at once and,
 * when the font resource is not ready, passes a callback to ri0.b so the font can arrive later.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;

public final class TextAppearance {
    public final float textSize;
    public final ColorStateList textColor;
    public final ColorStateList color;
    public final int style;
    public final int family;
    public final int fontResId;
    public final String fontFamilyName;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    /**
     * Set once a typeface has been settled; later loadTypeface calls then return the cached one.
     */
    public boolean fontLoaded = false;
    public Typeface typeface;

    public TextAppearance(Context context, int id) {
        TypedArray ta = context.obtainStyledAttributes(id, ic0.y);
        this.textSize = ta.getDimension(0, 0.0f);
        this.textColor = s00.o(context, ta, 3);
        s00.o(context, ta, 4);
        s00.o(context, ta, 5);
        this.style = ta.getInt(2, 0);
        this.family = ta.getInt(1, 1);
        // Attribute 12 wins over 10 when present, and the chosen index supplies both the font
        // resource id and the family name.
        int fontNameId = ta.hasValue(12) ? 12 : 10;
        this.fontResId = ta.getResourceId(fontNameId, 0);
        this.fontFamilyName = ta.getString(fontNameId);
        ta.getBoolean(14, false);
        this.color = s00.o(context, ta, 6);
        this.shadowDx = ta.getFloat(7, 0.0f);
        this.shadowDy = ta.getFloat(8, 0.0f);
        this.shadowRadius = ta.getFloat(9, 0.0f);
        ta.recycle();
        TypedArray spacingTa = context.obtainStyledAttributes(id, ic0.p);
        this.hasLetterSpacing = spacingTa.hasValue(0);
        this.letterSpacing = spacingTa.getFloat(0, 0.0f);
        spacingTa.recycle();
    }

    public final void resolveTypeface() {
        Typeface updatedTypeface = this.typeface;
        int i = this.style;
        // A family name is tried only if no typeface is set yet, with the style bits passed
        // through.
        if (updatedTypeface == null && this.fontFamilyName != null) {
            String fontFamilyName = this.fontFamilyName;
            updatedTypeface = Typeface.create(fontFamilyName, i);
            this.typeface = updatedTypeface;
        }
        // Fallback when nothing resolved: family 1 gives sans-serif, 2 serif, 3 monospace and
        // anything else the default, then the style bits are applied; family is 1 when unset.
        if (updatedTypeface == null) {
            switch (this.family) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            this.typeface = Typeface.create(this.typeface, i);
        }
    }

    public final Typeface loadTypeface(Context context) {
        if (this.fontLoaded) {
            return this.typeface;
        }
        // A restricted context skips loading; any exception is swallowed so that resolveTypeface
        // still supplies a fallback.
        if (!context.isRestricted()) {
            try {
                Typeface f = ri0.a(context, this.fontResId);
                this.typeface = f;
                if (f != null) {
                    this.typeface = Typeface.create(f, this.style);
                }
            } catch (Exception e) {
            }
        }
        resolveTypeface();
        this.fontLoaded = true;
        return this.typeface;
    }

    /**
     * True only for a nonzero font resource id in an unrestricted context whose ri0.b lookup
     * returns a typeface.
     */
    public final boolean isFontResourceAvailable(Context context) {
        Typeface t = null;
        int i = this.fontResId;
        if (i != 0) {
            ThreadLocal threadLocal = ri0.a;
            if (!context.isRestricted()) {
                t = ri0.b(context, i, new TypedValue(), 0, null, false, true);
            }
        }
        return t != null;
    }

    public final void fetchFontAsync(Context context, TextPaint textPaint, jr0 jr0) {
        if (isFontResourceAvailable(context)) {
            applyToPaint(context, textPaint, loadTypeface(context));
            return;
        }
        // Applies a fallback typeface at once, so the paint is usable before any later font
        // result.
        resolveTypeface();
        applyToPaint(context, textPaint, this.typeface);
        wo0 typedCallback = new wo0(this, context, textPaint, jr0);
        if (isFontResourceAvailable(context)) {
            loadTypeface(context);
        } else {
            resolveTypeface();
        }
        int fontNumericId = this.fontResId;
        // With no font resource there is nothing to wait for, so the callback is told at once with
        // the current typeface.
        if (fontNumericId == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            typedCallback.F(this.typeface, true);
            return;
        }
        try {
            uz0 fontCallback = new vo0(this, typedCallback);
            ThreadLocal threadLocal = ri0.a;
            // A restricted context passes -4 to the font callback; a missing resource passes 1 and
            // any other exception -3 to the typed callback, and those two also mark the font
            // settled.
            if (context.isRestricted()) {
                fontCallback.c(-4);
            } else {
                ri0.b(context, fontNumericId, new TypedValue(), 0, fontCallback, false, false);
            }
        } catch (Resources.NotFoundException e) {
            this.fontLoaded = true;
            typedCallback.E(1);
        } catch (Exception e2) {
            this.fontLoaded = true;
            typedCallback.E(-3);
        }
    }

    public final void applyToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        Configuration configuration = context.getResources().getConfiguration();
        Typeface adjustedTypeface = null;
        // On API 31 and up, a weight adjustment other than 0 or Integer.MAX_VALUE is added: weight
        // 400 with adjustment 300 asks for 700, passed through uz0.j with bounds 1 and 1000.
        if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Integer.MAX_VALUE && configuration.fontWeightAdjustment != 0 && typeface != null) {
            int adjustedWeight = typeface.getWeight() + configuration.fontWeightAdjustment;
            adjustedTypeface = Typeface.create(typeface, uz0.j(adjustedWeight, 1, 1000), typeface.isItalic());
        }
        Typeface tf = adjustedTypeface != null ? adjustedTypeface : typeface;
        textPaint.setTypeface(tf);
        // Styles the typeface itself lacks are simulated on the paint
        int fake = (this.style & (~tf.getStyle()));
        // For style 3 on a typeface of style 1, fake is 3 & ~1 = 2, giving no fake bold and a skew
        // of -0.25 for italic.
        textPaint.setFakeBoldText((fake & 1) != 0);
        textPaint.setTextSkewX((fake & 2) != 0 ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        // Letter spacing is set only when the style defined it; otherwise the paint keeps its own
        // value.
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
