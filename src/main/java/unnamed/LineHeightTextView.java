/*
 * Text view that, when applying a text appearance, also reads a line height from it and sets it,
 * unless a theme attribute that defaults to true turns this off.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import net.obvolia.anydisplay.nogms.R;

public final class LineHeightTextView extends AppCompatTextView {
    /**
     * Tries each index in order and stops at the first non-negative size; a value of type 2 (an
     * attribute reference) is resolved through the theme. Returns -1 when no index yields a size.
     */
    public static int resolveDimension(Context context, TypedArray typedArray, int... iArr) {
        int dimensionPixelSize = -1;
        for (int i = 0; i < iArr.length && dimensionPixelSize < 0; i++) {
            int i2 = iArr[i];
            TypedValue typedValue = new TypedValue();
            if (typedArray.getValue(i2, typedValue) && typedValue.type == 2) {
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            } else {
                dimensionPixelSize = typedArray.getDimensionPixelSize(i2, -1);
            }
        }
        return dimensionPixelSize;
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override // android.widget.TextView
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        if (IoUtilsKt.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(i, StyleIds.TEXT_APPEARANCE_LINE_HEIGHT);
            // Indices 1 and 2 of the style array are tried, and the first one set wins.
            int resolveDimension = resolveDimension(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            // A result of -1 means no line height was found, so the current one stays.
            if (resolveDimension >= 0) {
                setLineHeight(resolveDimension);
            }
        }
    }
}
