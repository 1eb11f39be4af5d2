/*
 * A value type for one key profile: two profiles are equal, and hash alike, exactly when id, name
 * and mapping table all match, so whole lists of them can be compared, as KeyProfiles.equals does.
 * All three fields must be non-null.
 */
package unnamed;

import java.util.Map;

/**
 * One key profile: hardware key codes mapped to modifiers, in the order they were added.
 */
public final class KeyProfile {
    public final String id;
    public final String name;
    public final Map<Integer, KeyMapping> mappings;

    public KeyProfile(String id, String name, Map<Integer, KeyMapping> mappings) {
        this.id = id;
        this.name = name;
        this.mappings = mappings;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyProfile)) {
            return false;
        }
        KeyProfile profile = (KeyProfile) other;
        // Map equality ignores entry order, so the same mappings added in a different order still
        // compare equal.
        return id.equals(profile.id) && name.equals(profile.name) && mappings.equals(profile.mappings);
    }

    @Override
    public final int hashCode() {
        return (id.hashCode() * 31 + name.hashCode()) * 31 + mappings.hashCode();
    }

    @Override
    public final String toString() {
        return "KeyProfile(id=" + id + ", name=" + name + ", mappings=" + mappings + ")";
    }
}
