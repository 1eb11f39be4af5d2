package unnamed;

import java.util.List;
import java.util.Map;

/**
 * All key profiles, and for each desktop system ("macos", "windows", "linux") the id of the
 * profile used with it. A system without an entry uses no profile.
 */
public final class KeyProfiles {
    public final List<KeyProfile> profiles;
    public final Map<String, String> osMap;

    public KeyProfiles(List<KeyProfile> profiles, Map<String, String> osMap) {
        this.profiles = profiles;
        this.osMap = osMap;
    }

    /** The profile with this id, or null. */
    public final KeyProfile findProfile(String id) {
        for (KeyProfile profile : profiles) {
            if (profile.id.equals(id)) {
                return profile;
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyProfiles)) {
            return false;
        }
        KeyProfiles that = (KeyProfiles) other;
        return profiles.equals(that.profiles) && osMap.equals(that.osMap);
    }

    @Override
    public final int hashCode() {
        return profiles.hashCode() * 31 + osMap.hashCode();
    }

    @Override
    public final String toString() {
        return "KeyProfiles(profiles=" + profiles + ", osMap=" + osMap + ")";
    }
}
