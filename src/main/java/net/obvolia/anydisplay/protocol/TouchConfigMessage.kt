package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/**
 * DataChannel JSON message carrying the touch settings.
 *
 * Wire shape: `{ enabled: Boolean, mode: "trackpad" | "gesture" }`.
 * Any `mode` other than "gesture" is read as "trackpad".
 */
data class TouchConfigMessage(
    val enabled: Boolean,
    val mode: String,
) {
    companion object {
        fun fromJson(json: String): TouchConfigMessage {
            val obj = JSONObject(json)
            // A missing "enabled" reads as false, so touch stays off.
            val enabled = obj.optBoolean("enabled", false)
            val rawMode = obj.optString("mode")
            val mode = if (rawMode == "gesture") "gesture" else "trackpad"
            return TouchConfigMessage(enabled, mode)
        }
    }
}
