package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/** The panel's "test haptic" preview request. */
data class DeckHapticTestMessage(
    val haptic: String,
    val strength: String,
    val sound: String? = null,
    /** Preview volume 0.0..1.0. */
    val volume: Float? = null,
) {
    companion object {
        /** Null when malformed, OR when `haptic` is not one of [DeckProtocol.HAPTICS]. */
        fun fromJson(json: String): DeckHapticTestMessage? {
            // Unparseable input yields null instead of throwing.
            val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
            val haptic = obj.optString("haptic")
            if (haptic !in DeckProtocol.HAPTICS) return null
            // Blank or missing strength becomes "medium". Volume stays null only when the key is
            // absent. A non-numeric value falls back to 0.7, and out-of-range values clamp, e.g.
            // 1.5 becomes 1.0.
            return DeckHapticTestMessage(
                haptic = haptic,
                strength = obj.optString("strength", "medium").ifEmpty { "medium" },
                sound = obj.optString("sound").takeIf { it.isNotEmpty() },
                volume = if (obj.has("volume")) obj.optDouble("volume", 0.7).toFloat().coerceIn(0f, 1f) else null,
            )
        }
    }
}
