package unnamed;

/**
 * Modifier a hardware key is sent as in a key profile. The id is the form stored in the
 * "remote_key_profiles" preferences.
 */
public enum KeyMapping {
    META("meta"),
    CTRL("ctrl"),
    ALT("alt"),
    SHIFT("shift");

    public final String id;

    KeyMapping(String id) {
        this.id = id;
    }

    /** The mapping stored under this id, or null for an unknown id. */
    public static KeyMapping fromId(String id) {
        for (KeyMapping mapping : values()) {
            if (mapping.id.equals(id)) {
                return mapping;
            }
        }
        return null;
    }
}
