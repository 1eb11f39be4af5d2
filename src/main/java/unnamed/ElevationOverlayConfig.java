/*
 * Reads the theme's elevation-overlay flag and colors, plus the display density, once from a
 * Context and keeps them as immutable values.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import net.obvolia.anydisplay.nogms.R;

public final class ElevationOverlayConfig {

  /** 標高付きサーフェスに適用するオーバーレイの色 */
  public final int overlayColor;

  /** 標高付きサーフェスのオーバーレイに使うアクセント色 */
  public final int accentColor;

  /** テーマのサーフェスの色 */
  public final int surfaceColor;

   /** ピクセル単位の密度スケール */
  public final float density;

  /** 標高に基づいてオーバーレイを適用する必要があるかどうかを示します。 */
  public final boolean enabled;

  public ElevationOverlayConfig(Context context) {
    // If a theme attribute is missing, the flag falls back to false and each color falls back to
    // 0.
    enabled =
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    overlayColor =
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    accentColor =
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
    surfaceColor =
        MaterialColors.getColor(context, R.attr.colorSurface, 0);
    // Density is the display-metrics scale; for example, 2.0 means one dp spans two pixels.
    density = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Math.round returns a long, which is cast to int here: 5.1000000000000005 rounds to 5.
   */
  public static final int defaultElevation =
      (int) Math.round(5.1000000000000005);
}
