/*
 * Wraps another ActivityUtils callback so that a typeface delivery first has FontInfo.applyFont
 * update the TextPaint for the stored context, then passes the same call with its flag on to the
 * wrapped delegate; text size changes go straight to the delegate unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class ForwardingFontCallback extends ActivityUtils {
    public final ActivityUtils delegate;
    public final Context context;
    public final TextPaint paint;
    public final FontInfo owner;

    public ForwardingFontCallback(FontInfo fontInfo, Context context, TextPaint textPaint, ActivityUtils delegate) {
        this.owner = fontInfo;
        this.context = context;
        this.paint = textPaint;
        this.delegate = delegate;
    }

    @Override
    public final void onTextSizeChanged(int i) {
        this.delegate.onTextSizeChanged(i);
    }

    @Override
    public final void applyTypeface(Typeface typeface, boolean z) {
        this.owner.applyFont(this.context, this.paint, typeface);
        this.delegate.applyTypeface(typeface, z);
    }
}
