/*
 * Recursively turns nested Maps and Lists into org.json JSONObject and JSONArray values, leaving
 * every other value as it is.
 */
package net.obvolia.anydisplay.protocol;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnyDisplayProtocolKt {
    public static final Object toJsonValue(Object obj) throws JSONException {
        if (obj instanceof Map) {
            JSONObject jSONObject = new JSONObject();
            // String.valueOf turns a null key into "null", and keys that print alike overwrite
            // each other, so the later entry wins.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                jSONObject.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return jSONObject;
        }
        // Values that are neither Map nor List, null included, pass through unchanged.
        if (!(obj instanceof List)) {
            return obj;
        }
        JSONArray jSONArray = new JSONArray();
        Iterator it = ((List) obj).iterator();
        while (it.hasNext()) {
            jSONArray.put(AnyDisplayProtocolKt.toJsonValue(it.next()));
        }
        return jSONArray;
    }
}
