/*
 * Builds views and drawables in code using one fixed dark palette, with sizes given in dp and
 * converted through dpToPx. Text views have their line breaking set, and on API 33 and above also
 * use phrase-based word breaking. Icon buttons combine two rounded-rectangle drawables inside a
 * ripple, with white tint and padding. The palette constants are set once in the static
 * initializer.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public final class ThemeUi {
    /**
     * All palette colors are assigned in the static block below.
     */
    public static final int SURFACE_COLOR;
    public static final int OUTLINE_COLOR;
    public static final int ACCENT_COLOR;
    public static final int ACCENT_SOFT_COLOR;
    public static final int WHITE_COLOR;
    public static final int MUTED_TEXT_COLOR;
    public static final int ERROR_COLOR;

    // Flag 8 falls back to the white text color; flag 16 turns off the medium typeface.
    public static TextView createTextViewWithFlags(Context context, CharSequence text, float textSizeSp, int textColor, int flags) {
        // Bits other than 8 and 16 are ignored.
        TextView textView = createTextView(context, text, textSizeSp, (flags & 8) != 0 ? WHITE_COLOR : textColor, (flags & 16) == 0);
        return textView;
    }

    public static ImageView createIconButton(Context context, int resId, String tooltip, float minWidthDp) {
        ImageView imageView;

        imageView = new ImageView(context);
        imageView.setImageResource(resId);
        imageView.setImageTintList(ColorStateList.valueOf(WHITE_COLOR));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Padding of 10 dp on every side around the centered icon.
        int iDpToPx = dpToPx(context, 10.0f);
        imageView.setPadding(iDpToPx, iDpToPx, iDpToPx, iDpToPx);
        imageView.setContentDescription(tooltip);
        imageView.setTooltipText(tooltip);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        float fDpToPx = (float) dpToPx(context, 14.0f);
        // The content fill is 0, so nothing is drawn at rest; the mask fill is -1, the same value
        // as WHITE_COLOR, and the ripple uses it to shape its bounds with the same 14 dp corners.
        imageView.setBackground(createRippleDrawable(
                createRoundRectDrawable(0, fDpToPx, null, 0),
                createRoundRectDrawable(-1, fDpToPx, null, 0)
        ));
        // The same dp value sets both the minimum width and the minimum height, so the button is
        // at least square.
        imageView.setMinimumWidth(dpToPx(context, minWidthDp));
        imageView.setMinimumHeight(dpToPx(context, (float) minWidthDp));
        return imageView;
    }

    public static TextView createTextView(Context context, CharSequence text, float textSizeSp, int textColor, boolean mediumWeight) {
        TextView textView;

        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSizeSp);
        textView.setTextColor(textColor);
        if (mediumWeight) {
            textView.setTypeface(Typeface.create("sans-serif-medium", 0));
        }
        // START, so text follows the layout direction.
        textView.setGravity(Gravity.START);
        textView.setBreakStrategy(1);
        textView.setHyphenationFrequency(0);
        // The phrase word style exists only from API 33, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 33) {
            textView.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }
        return textView;
    }

    public static GradientDrawable createOvalDrawable(int fillColor, Integer strokeColor, int strokeWidth) {
        GradientDrawable gradientDrawable;

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(fillColor);
        // A stroke is added only when a color is given and the width is positive; otherwise the
        // shape is filled only.
        if (strokeColor != null && strokeWidth > 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor.intValue());
        }
        return gradientDrawable;
    }

    public static RippleDrawable createRippleDrawable(GradientDrawable content, GradientDrawable mask) {
        RippleDrawable drawable;

        drawable = new RippleDrawable(
                ColorStateList.valueOf(Color.argb(60, 255, 255, 255)),
                content,
                mask
        );
        return drawable;
    }

    public static GradientDrawable createRoundRectDrawable(int fillColor, float cornerRadius, Integer strokeColor, int strokeWidth) {
        GradientDrawable gradientDrawable;

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(fillColor);
        if (strokeColor != null && strokeWidth > 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor.intValue());
        }
        return gradientDrawable;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5, which is 26.
        return (int) (dp * density + 0.5f);
    }

    static {
        Color.rgb(12, 12, 14);
        SURFACE_COLOR = Color.rgb(38, 38, 42);
        Color.rgb(58, 58, 64);
        OUTLINE_COLOR = Color.rgb(64, 64, 70);
        ACCENT_COLOR = Color.parseColor("#6C5CE7");
        // Same RGB as ACCENT_COLOR, with alpha 0x4D in the leading byte.
        ACCENT_SOFT_COLOR = Color.parseColor("#4D6C5CE7");
        WHITE_COLOR = -1;
        MUTED_TEXT_COLOR = Color.rgb(183, 184, 190);
        ERROR_COLOR = Color.parseColor("#FF6B6B");
    }
}
