/*
 * Usable as a hash key: equal means same class, equal Resources and equal or both-null themes, and
 * hashCode combines the same two fields; resources must not be null for equals.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

// Key pairing a Resources instance with a theme.
public final class ResourcesThemeKey {

    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesThemeKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourcesThemeKey that = (ResourcesThemeKey) o;
        return resources.equals(that.resources) && Objects.equals(theme, that.theme);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resources, theme);
    }
}
