/*
 * Turns a camera view JSON payload into an immutable state, and can combine two states' feature
 * flags. fromPayload wraps fromJson, so malformed text yields null instead of an exception.
 * fromJson clamps numbers and checks the selection against the parsed devices. It leaves text,
 * quality and frame-rate normalization to CameraViewProtocol and CameraFrameRate.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/// Camera view state parsed from a server JSON payload.
data class CameraViewState(
    val version: Int = 1,
    val devices: List<CameraViewDevice> = emptyList(),
    val selected: String? = null,
    val microphone: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val talkback: Boolean = false,
    val qualityControl: Boolean = false,
    val quality: String? = null,
    val webrtcVideoPaused: Boolean = false,
    // Only set when the payload carries both maxFps and fps.
    val maxFps: Int? = null,
    val fps: Int? = null,
) {
    /**
     * Takes every field from this state except three: talkback and qualityControl are true if
     * either state has them, and quality comes from the argument only when this one is null. For
     * example, talkback false merged with true gives true.
     */
    fun mergedWith(state: CameraViewState?): CameraViewState {
        if (state == null) return this
        return copy(
            talkback = talkback || state.talkback,
            qualityControl = qualityControl || state.qualityControl,
            quality = quality ?: state.quality,
        )
    }

    companion object {
        fun fromJson(json: JSONObject?): CameraViewState? {
            if (json == null) return null
            val devices = CameraViewProtocol.parseDevices(json.optJSONArray("devices"))
            // An explicit JSON null gives no selection; any other value is cleaned with a 256
            // limit.
            val selected = if (json.isNull("selected")) null else CameraViewProtocol.cleanText(json.optString("selected"), 256)
            val maxFps = if (json.has("maxFps") && json.has("fps")) CameraFrameRate.normalizeCameraFps(json.opt("maxFps")) else null
            // fps is read only when maxFps normalized to a value, so a rejected maxFps drops both.
            val fps = if (maxFps != null) CameraFrameRate.normalizeCameraFps(json.opt("fps")) else null
            // A version below 1 becomes 1, and a negative width or height becomes 0; for example,
            // width -5 gives 0.
            return CameraViewState(
                version = json.optInt("version", 1).coerceAtLeast(1),
                devices = devices,
                // An unknown or missing selection falls back to the first device.
                selected = selected?.takeIf { current -> devices.any { it.id == current } } ?: devices.firstOrNull()?.id,
                microphone = json.optBoolean("microphone", false),
                width = json.optInt("width", 0).coerceAtLeast(0),
                height = json.optInt("height", 0).coerceAtLeast(0),
                talkback = json.optBoolean("talkback", false),
                qualityControl = json.optBoolean("qualityControl", false),
                quality = if (json.has("quality")) CameraViewProtocol.normalizeQuality(json.opt("quality")) else null,
                webrtcVideoPaused = json.optBoolean("webrtcVideoPaused", false),
                maxFps = maxFps,
                fps = fps,
            )
        }

        /**
         * A null payload is parsed as empty text, and any exception thrown while parsing returns
         * null.
         */
        fun fromPayload(payload: String?) =
            runCatching { fromJson(JSONObject(payload.orEmpty())) }.getOrNull()
    }
}
