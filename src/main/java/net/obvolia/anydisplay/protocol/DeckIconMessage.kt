package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/** Icon transfer: a `hash` identifying the icon and its `png` payload. */
data class DeckIconMessage(val hash: String, val png: String) {
    companion object {
        /** Null when malformed, or when the hash is not a valid icon hash or the payload empty. */
        fun fromJson(json: String): DeckIconMessage? {
            val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
            val hash = obj.optString("hash")
            val png = obj.optString("png")
            // optString reads a missing key as empty, so an absent png is rejected here along with
            // an empty one.
            if (!DeckProtocol.isIconHash(hash) || png.isEmpty()) return null
            return DeckIconMessage(hash, png)
        }
    }
}
