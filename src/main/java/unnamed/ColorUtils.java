/*
 * Static helpers that build views and drawables sized in density-independent pixels, open HTTPS
 * connections and split query strings into name and value pairs. createRipple builds its content
 * and mask through createBackground, which converts its dp sizes through dpToPixels.
 * createTextViewWithDefaults decodes a bit mask into arguments for createTextView.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.text.LineBreakConfig;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shared instances differ only in kind; the static helpers, the app's view and drawable factories,
 * use no instance state.
 */
public class ColorUtils
{
  public final byte kind;

  public static final ColorUtils KIND_2 = new ColorUtils((byte) 2);

  public static final ColorUtils KIND_3 = new ColorUtils((byte) 3);

  public static final ColorUtils KIND_4 = new ColorUtils((byte) 4);

  public static final ColorUtils KIND_5 = new ColorUtils((byte) 5);

  public static final ColorUtils KIND_7 = new ColorUtils((byte) 7);

  public static final ColorUtils KIND_8 = new ColorUtils((byte) 8);

  public static final ColorUtils KIND_9 = new ColorUtils((byte) 9);

  public static final ColorUtils KIND_10 = new ColorUtils((byte) 10);

  public static final ColorUtils KIND_11 = new ColorUtils((byte) 11);

  public static final ColorUtils KIND_12 = new ColorUtils((byte) 12);

  public static final ColorUtils KIND_13 = new ColorUtils((byte) 13);

  public ColorUtils(byte kind) {
    this.kind = kind;
  }

  /**
   * Multiplies by the display density and adds 0.5 before the int cast, which rounds non-negative
   * results to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
   * which becomes 28.
   */
  public static int dpToPixels(Context context, Number dp) {
    // Throws NullPointerException at once when context is null.
    context.getClass();
    return (int)(dp.floatValue() * context.getResources().getDisplayMetrics().density + 0.5F);
  }

  /**
   * Null and non-https URIs are rejected through the AppAuth preconditions before any connection
   * is created.
   */
  public static HttpURLConnection openHttpsConnection(Uri uri) throws IOException {
    net.openid.appauth.Preconditions.checkNotNull(uri, "url must not be null");
    net.openid.appauth.Preconditions.checkArgument("https".equals(uri.getScheme()), "only https connections are permitted");
    HttpURLConnection connection = (HttpURLConnection)(new URL(uri.toString())).openConnection();
    // The connect timeout is 15 seconds and the read timeout is 10 seconds; redirects are not
    // followed, so a 3xx status reaches the caller unchanged.
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(10000);
    connection.setInstanceFollowRedirects(false);
    return connection;
  }

  public static RippleDrawable createRipple(Context context, int color, Integer cornerRadius) {
    context.getClass();
    // Content and mask are both rounded backgrounds with the same corner radius, so the ripple
    // stays inside the same rounded shape; a stroke color of 0 keeps them without a border.
    ColorStateList rippleColor = ColorStateList.valueOf(872415231);
    Integer strokeWidth = 0;
    return new RippleDrawable(
                    rippleColor,
                    createBackground(context, color, cornerRadius, 0, strokeWidth),
                    createBackground(context, -1, cornerRadius, 0, strokeWidth));
  }

  public static GradientDrawable createBackground(
      Context context, int color, Integer cornerRadius, int strokeColor, Number strokeWidth) {
    context.getClass();
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    // The Integer is unboxed inside dpToPixels, so a null corner radius throws
    // NullPointerException.
    drawable.setCornerRadius((float)dpToPixels(context, cornerRadius));
    if (strokeColor != 0) {
      int strokePixels = dpToPixels(context, strokeWidth);
      // The width is clamped so a thin stroke never disappears; 0.2 dp at density 2 gives (int)
      // 0.9 = 0, which becomes 1 pixel.
      if (strokePixels < 1) {
        strokePixels = 1;
      }

      drawable.setStroke(strokePixels, strokeColor);
    }

    return drawable;
  }

  public static TextView createTextView(Context context, float textSize, int textColor, boolean bold) {
    context.getClass();
    TextView view = new TextView(context);
    // The float overload of setTextSize uses scaled-pixel units.
    view.setTextSize(textSize);
    view.setTextColor(textColor);
    if (bold) {
      view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    // Phrase-based word breaking exists only from API 33; older versions keep the default line
    // breaking.
    if (Build.VERSION.SDK_INT >= 33) {
      view.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
    }

    return view;
  }

  // Bit 4 of mask selects white text, bit 8 a regular instead of a bold typeface.
  public static TextView createTextViewWithDefaults(
      Context context, float textSize, int textColor, int mask) {
    // For example, mask 12 sets both bits and gives regular white text, while mask 0 keeps
    // textColor and makes the text bold.
    boolean bold = true;
    boolean defaultColor;
    if ((mask & 4) != 0) {
      defaultColor = true;
    } else {
      defaultColor = false;
    }

    if (defaultColor) {
      textColor = -1;
    }

    if ((mask & 8) != 0) {
      bold = false;
    }

    return createTextView(context, textSize, textColor, bold);
  }

  // Returns name and value pairs; a name without '=' is followed by null.
  public static ArrayList parseQuery(String query) {
    ArrayList parts = new ArrayList();

    int end;
    // Using <= lets an empty query or a trailing '&' still yield one empty name with a null value;
    // for example, "a=1&b&c=" yields a, "1", b, null, c, "".
    for(int start = 0; start <= query.length(); start = end + 1) {
      end = query.indexOf('&', start);
      if (end == -1) {
        end = query.length();
      }

      int equals = query.indexOf('=', start);
      // The first '=' found is used only if it lies before this pair's '&', so "a=b=c" splits into
      // a and "b=c", and an '=' in a later pair is not used for this one.
      if (equals != -1 && equals <= end) {
        parts.add(query.substring(start, equals));
        parts.add(query.substring(equals + 1, end));
      } else {
        parts.add(query.substring(start, end));
        parts.add((Object)null);
      }
    }

    return parts;
  }
}
