/*
 * Turns the stored JSON text of the key profiles into a KeyProfiles value; profiles() reads the
 * preferences again on every call, so nothing is cached between calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the key profiles from the private "remote_key_profiles" preferences, key "store", in the
 * form KeyProfileUi.saveProfiles writes: {"profiles":[{"id","name","mappings":{keyCode:
 * mappingId}}],"os":{system: profileId}}.
 */
public final class KeyProfileStore {
    public final Context context;

    public KeyProfileStore(Context context) {
        this.context = context;
    }

    public final KeyProfiles profiles() {
        return load(context);
    }

    /**
     * Nothing stored, or text that does not parse, gives no profiles. Profiles without an id,
     * key codes that are not numbers and unknown mapping ids are skipped.
     */
    public static KeyProfiles load(Context context) {
        List<KeyProfile> profiles = new ArrayList<>();
        Map<String, String> osMap = new LinkedHashMap<>();
        // A missing key gives null, which is handled like an empty string.
        String json = context.getSharedPreferences("remote_key_profiles", 0).getString("store", null);
        if (json == null || json.length() == 0) {
            return new KeyProfiles(profiles, osMap);
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.optJSONArray("profiles");
            // A missing or non-array "profiles" entry counts as zero profiles, and only the "os"
            // part is read.
            int count = array != null ? array.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject item = array.optJSONObject(i);
                // A non-object element or an empty id skips the entry, e.g. [{"name":"x"}] yields
                // no profile.
                String id = item != null ? item.optString("id", "") : "";
                if (id.length() == 0) {
                    continue;
                }
                Map<Integer, KeyMapping> mappings = new LinkedHashMap<>();
                JSONObject mappingObject = item.optJSONObject("mappings");
                if (mappingObject != null) {
                    Iterator<String> keys = mappingObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // An unknown mapping id gives null and the key is dropped; e.g.
                        // {"29":"ctrl","x":"alt","30":"other"} keeps only 29 -> CTRL, since "x"
                        // fails parseInt and "other" has no mapping.
                        KeyMapping mapping = KeyMapping.fromId(mappingObject.optString(key, ""));
                        try {
                            if (mapping != null) {
                                mappings.put(Integer.parseInt(key), mapping);
                            }
                        } catch (NumberFormatException e) {
                            // not a key code
                        }
                    }
                }
                // A missing name becomes the empty string; a profile left with no valid mappings
                // is still kept.
                profiles.add(new KeyProfile(id, item.optString("name", ""), mappings));
            }
            JSONObject osObject = root.optJSONObject("os");
            if (osObject != null) {
                Iterator<String> systems = osObject.keys();
                while (systems.hasNext()) {
                    String system = systems.next();
                    // Each system maps to a profile id as text; the id is not checked against the
                    // profiles loaded above.
                    osMap.put(system, osObject.optString(system, ""));
                }
            }
        } catch (Throwable e) {
            // Any failure, such as malformed JSON, discards what was read so far and returns empty
            // collections.
            Log.w("KeyProfileStore", "key profiles unreadable", e);
            return new KeyProfiles(new ArrayList<>(), new LinkedHashMap<>());
        }
        return new KeyProfiles(profiles, osMap);
    }
}
