/*
 * Builds the JSON body that asks for deck icons by hash. build keeps only the entries
 * DeckProtocol.isIconHash accepts, in the collection's iteration order, and writes the first 64 of
 * them as {"hashes":[...]}. An empty input, or one with every entry rejected, still yields an
 * object with an empty array.
 */
package net.obvolia.anydisplay.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;

public final class DeckIconRequestPayload {

    public static final DeckIconRequestPayload INSTANCE = new DeckIconRequestPayload();

    private DeckIconRequestPayload() {
    }

    public final String build(Collection<String> hashes) {
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        // Filtering happens before the 64-entry cap, so rejected entries take up none of the
        // slots.
        ArrayList<String> validHashes = new ArrayList<>();
        for (String hash : hashes) {
            if (DeckProtocol.INSTANCE.isIconHash(hash)) {
                validHashes.add(hash);
            }
        }
        // At most 64 hashes per request.
        Iterator it = CollectionsKt.take(validHashes, 64).iterator();
        while (it.hasNext()) {
            jSONArray.put((String) it.next());
        }
        try {
            jSONObject.put("hashes", jSONArray);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return jSONObject.toString();
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
