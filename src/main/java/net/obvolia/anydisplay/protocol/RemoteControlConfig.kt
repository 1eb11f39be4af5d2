/*
 * Turns the host's remote-control JSON into a RemoteControlConfig, or null when the object is
 * missing or its version is below 1. Missing fields take the constructor defaults, and protocol
 * version counts are clamped so they never go negative.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class RemoteControlConfig(
    val version: Int,
    val keyboard: Boolean,
    val input: String,
    val nativeVideo: NativeVideoConfig? = null,
    val displayModeSwitch: Int = 0,
    /** Host privacy mode: true = on, false = off, null = not supplied. */
    val privacy: Boolean? = null,
    /** Display mode ("fit" or "host"), if the host supplied one. */
    val resolution: String? = null,
    /** Audio output protocol version, 0 when absent. */
    val audioOutputVersion: Int = 0,
    /** Pointer delta protocol version, 0 when absent. */
    val pointerDelta: Int = 0,
    /** Gamepad sync protocol version, 0 when absent. */
    val gamepadSync: Int = 0,
) {
    companion object {
        fun fromJson(json: JSONObject?): RemoteControlConfig? {
            if (json == null) {
                return null
            }

            // A missing or non-numeric version reads as 0, so such an object is rejected.
            val version = json.optInt("version", 0)
            if (version < 1) {
                return null
            }

            // Negative counts are clamped to 0, e.g. -3 becomes 0, the same as absent; resolution
            // is kept only when its nested version is at least 1 and its mode is exactly "fit" or
            // "host".
            return RemoteControlConfig(
                version = version,
                keyboard = json.optBoolean("keyboard", false),
                input = json.optString("input", "desktop-input"),
                nativeVideo = NativeVideoConfig.fromJson(json.optJSONObject("nativeVideo")),
                displayModeSwitch = json.optInt("displayModeSwitch", 0).coerceAtLeast(0),
                audioOutputVersion = json.optInt("audioOutputVersion", 0).coerceAtLeast(0),
                pointerDelta = json.optInt("pointerDelta", 0).coerceAtLeast(0),
                gamepadSync = json.optInt("gamepadSync", 0).coerceAtLeast(0),
                privacy = if (json.has("privacy") && !json.isNull("privacy")) {
                    // Reached only when the key is present and not JSON null, so an explicit false
                    // stays distinct from null.
                    json.optBoolean("privacy")
                } else {
                    null
                },
                resolution = json.optJSONObject("resolution")
                    ?.takeIf { it.optInt("version", 0) >= 1 }
                    ?.optString("mode")
                    ?.takeIf { it == "fit" || it == "host" },
            )
        }
    }
}
