/*
 * Parses a deck state JSON string into its buttons, optional tap feedback and optional alert. Any
 * invalid part makes fromJson return null for the whole message. Buttons are read first, then
 * feedback, then alert, with kinds and alerts checked against DeckProtocol sets.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONArray
import org.json.JSONObject

// Parsed deck state message (buttons + feedback + top-level alert). Malformed JSON or an invalid
// entry yields null.
data class DeckStateMessage(val buttons: List<DeckStateButton>, val feedback: DeckStateFeedback?, val alert: String?) {
    companion object {
        fun fromJson(s: String): DeckStateMessage? {
            val o = runCatching { JSONObject(s) }.getOrNull() ?: return null
            // A missing buttons array gives an empty button list rather than a rejection.
            val arr = o.optJSONArray("buttons") ?: JSONArray()
            val buttons = ArrayList<DeckStateButton>(arr.length())
            for (i in 0 until arr.length()) {
                // A non-object entry, such as a bare number, rejects the whole message.
                val b = arr.optJSONObject(i) ?: return null
                val id = b.optString("id")
                if (id.isEmpty()) return null
                // A label that is absent or JSON null stays null, and active defaults to false.
                buttons.add(
                    DeckStateButton(
                        id = id,
                        active = b.optBoolean("active", false),
                        label = if (b.has("label") && !b.isNull("label")) b.optString("label") else null,
                    ),
                )
            }
            var feedback: DeckStateFeedback? = null
            val f = o.optJSONObject("feedback")
            if (f != null) {
                val kind = f.optString("kind")
                val buttonId = f.optString("buttonId")
                if (kind !in DeckProtocol.FEEDBACK_KINDS) return null
                if (buttonId.isEmpty()) return null
                val err = if (f.isNull("error")) null else f.optString("error")
                feedback = DeckStateFeedback(buttonId, kind, err?.takeIf { it.isNotEmpty() })
            }
            var alert: String? = null
            // An absent, null or empty alert leaves alert null, but any other value must be
            // listed.
            if (!o.isNull("alert")) {
                val a = o.optString("alert").takeIf { it.isNotEmpty() }
                if (a != null) {
                    if (a !in DeckProtocol.ALERTS) return null
                    alert = a
                }
            }
            return DeckStateMessage(buttons, feedback, alert)
        }
    }
}
