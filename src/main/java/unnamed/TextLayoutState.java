/*
 * Measures a string's width and ascent height with an anti-aliased TextPaint. It holds its Owner
 * only through a weak reference, so this state does not keep the owner alive.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class TextLayoutState {
    public final TextBounds callback = new TextBounds(this);
    public FontInfo fontInfo;
    public boolean measured = true;
    public final TextPaint textPaint = new TextPaint(1);
    public WeakReference viewRef = new WeakReference<>(null);
    public float textWidth;
    public float textHeight;

    public TextLayoutState(Owner owner) {
        this.viewRef = new WeakReference<>(owner);
    }

    public final void setText(String str) {
        Paint paint = this.textPaint;
        // A null string yields width and height of 0 instead of being measured.
        this.textWidth = str == null ? 0.0f : paint.measureText((CharSequence) str, 0, str.length());
        // Height is the magnitude of the font's ascent only, so descent is not included.
        this.textHeight = str == null ? 0.0f : Math.abs(paint.getFontMetrics().ascent);
        // Each setText clears measured, which starts out true.
        this.measured = false;
    }
}
