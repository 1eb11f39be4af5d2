/*
 * Builds the JSON text for a deck button event through a single shared instance whose build method
 * puts the button id and phase into one object.
 */
package net.obvolia.anydisplay.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeckPressPayload {
    public static final DeckPressPayload INSTANCE = new DeckPressPayload();

    private DeckPressPayload() {
    }

    public final String build(String buttonId, String phase) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("buttonId", buttonId);
            jSONObject.put("phase", phase);
            String string = jSONObject.toString();
            return string;
        } catch (JSONException e) {
            // The throw only satisfies the compiler's return check, because sneakyThrow itself
            // raises the original JSONException unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
