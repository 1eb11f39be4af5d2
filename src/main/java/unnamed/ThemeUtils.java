/*
 * Static helpers that read colors from the current theme. The attribute lookups resolve one
 * attribute through a shared one-slot array. getDisabledThemeAttrColor prefers the disabled entry
 * of a stateful color list, and otherwise fades the plain attribute color by the theme's
 * disabledAlpha. checkAppCompatTheme only logs an error and never throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeUtils {
    /**
     * A negative attribute id in a state set means that state is absent, so this matches a view
     * that is not enabled.
     */
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    public static final int[] EMPTY_STATE_SET = new int[0];
    public static final ThreadLocal tlsValue = new ThreadLocal();
    /**
     * Reused by both attribute lookups, and each call writes slot 0 before reading.
     */
    public static final int[] TMP_STATE_ARRAY = new int[1];


    public static void checkAppCompatTheme(View v, Context context) {
        TypedArray a = context.obtainStyledAttributes(StyleableResources.AppCompatTheme);
        try {
            // Index 117 is only present in an AppCompat theme.
            if (!a.hasValue(117)) {
                Log.e("ThemeUtils", "View " + v.getClass() + " is an AppCompat widget that can only be used with a Theme.AppCompat" +
                        " theme (or descendant).");
            }
        } finally {
            a.recycle();
        }
    }

    public static int getDisabledThemeAttrColor(Context context, int attr) {
        ColorStateList csl = getThemeAttrColorStateList(context, attr);
        if (csl != null && csl.isStateful()) {
            return csl.getColorForState(STATE_DISABLED, csl.getDefaultColor());
        }
        ThreadLocal threadLocal = ThemeUtils.tlsValue;

        // Each thread gets one TypedValue, created on first use and reused for the disabledAlpha
        // lookup.
        TypedValue value = (TypedValue) threadLocal.get();
        if (value == null) {
            value = new TypedValue();
            threadLocal.set(value);
        }
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        float disabledAlpha = value.getFloat();
        int color = getThemeAttrColor(context, attr);
        // The color's alpha is scaled, not replaced: disabledAlpha 0.5 on an opaque color (alpha
        // 255) gives round(127.5) = 128.
        return ColorUtils.setAlphaComponent(color, Math.round(disabledAlpha * (float) Color.alpha(color)));
    }
    public static int getThemeAttrColor(Context context, int attr) {
        int[] tmp = ThemeUtils.TMP_STATE_ARRAY;
        tmp[0] = attr;

        TypedArray array = context.obtainStyledAttributes(null, tmp);
        try {
            // Returns 0 when the attribute holds no color.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        int[] tmp = ThemeUtils.TMP_STATE_ARRAY;
        tmp[0] = attr;
        TypedArray array = context.obtainStyledAttributes(null, tmp);
        try {
            if (array.hasValue(0)) {
                // A resource reference is resolved through CoroutineUtils.getColorStateList first;
                // if there is none, or it returns null, the array's own color state list is
                // returned, which may be null.
                int id = array.getResourceId(0, 0);
                if (id != 0) {
                    ColorStateList array3 = CoroutineUtils.getColorStateList(context, id);
                    if (array3 != null) {
                        return array3;
                    }
                }
            }
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }
}
