/*
 * Pairs a Resources with a Theme as a value whose equality and hash depend on both.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

public final class ThemedResources {
    public final Resources resources;
    public final Resources.Theme theme;

    public ThemedResources(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && ThemedResources.class == other.getClass()) {
            ThemedResources that = (ThemedResources)other;
            // Besides the exact class match, equality needs equal resources, called directly so
            // this.resources must be non-null, and equal themes, where Objects.equals also accepts
            // two nulls.
            if (this.resources.equals(that.resources) && Objects.equals(this.theme, that.theme)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Objects.hash tolerates a null theme and stays consistent with equals.
        return Objects.hash(new Object[]{this.resources, this.theme});
    }
}
