/*
 * Turns an optional audio-configuration JSON object into a typed message, filling missing fields
 * with defaults and returning null when no object arrives.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class AudioConfigMessage(
    val enabled: Boolean,
    val audioProtocolVersion: Int,
    val sampleRate: Int,
    val channels: Int,
    val reason: String?,
) {
    companion object {
        fun fromJson(json: JSONObject?): AudioConfigMessage? =
            if (json == null) {
                null
            } else {
                AudioConfigMessage(
                    enabled = json.optBoolean("enabled", false),
                    audioProtocolVersion = json.optInt("audioProtocolVersion", 0),
                    sampleRate = json.optInt("sampleRate", 48000).takeIf { it > 0 }
                        ?: 48000,
                    channels = json.optInt("channels", 2).coerceIn(1, 2),
                    reason = if (json.isNull("reason")) null else json.optString("reason").ifEmpty { null },
                )
            }
    }
}
