/*
 * Holds a color list and a configuration together with the hash of a theme. Only the theme's
 * hashCode is kept, and a missing theme is stored as 0.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ThemeSnapshot {
    public final ColorStateList colorStateList;
    public final Configuration configuration;
    public final int themeHash;

    public ThemeSnapshot(ColorStateList colorStateList, Configuration configuration, Resources.Theme resources) {
        this.colorStateList = colorStateList;
        this.configuration = configuration;
        this.themeHash = resources != null ? resources.hashCode() : 0;
    }
}
