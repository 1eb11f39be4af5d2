/*
 * Maps a lower-case platform name to the icon and tint of a device row, with two switches over the
 * same groups of names. Any other name, including an empty one, gets the default monitor icon and
 * grey.
 */
package unnamed;

import android.graphics.Color;

import net.obvolia.anydisplay.nogms.R;

/** Icon and tint of a device row by the device's platform name (lower case; "" when unknown). */
public final class PlatformStyle {
    private PlatformStyle() {
    }

    public static int iconFor(String platform) {
        // A switch on a String throws NullPointerException for null. Names must match exactly, so
        // "Windows" falls to the default.
        switch (platform) {
            case "windows":
                return R.drawable.ic_microsoft;
            case "macos":
            case "mac":
            case "darwin":
            case "ios":
            case "ipados":
                return R.drawable.ic_apple;
            case "android":
                return R.drawable.ic_nav_camera;
            default:
                return R.drawable.ic_rc_monitor;
        }
    }

    public static int colorFor(String platform) {
        // The five Apple names share one colour, as in iconFor; a new platform needs a case in
        // both switches.
        switch (platform) {
            case "windows":
                return Color.parseColor("#3B82F6");
            case "macos":
            case "mac":
            case "darwin":
            case "ios":
            case "ipados":
                return Color.parseColor("#17212B");
            case "android":
                return Color.parseColor("#1E9E47");
            default:
                return Color.parseColor("#687887");
        }
    }
}
