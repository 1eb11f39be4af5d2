package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class ConfigMessage(
    val width: Int,
    val height: Int,
    val fps: Int,
    val bitrate: Int,
    val tier: String? = null,
    val mode: String = "extend",
    val videoEnabled: Boolean = true,
    // Which video transport is in use for this session.
    val streamMode: String = "webrtc",
    // Host platform label; "unknown" when the host omits it.
    val hostPlatform: String = "unknown",
    val videoPort: Int = 34569,
    // Server selected video codec ("h264" or "h265"). Hosts that omit the
    // field stay on H.264.
    val videoCodec: String = "h264",
    val touchInputEnabled: Boolean = true,
    val touchInputMode: String = "trackpad",
    val touchProtocolVersion: Int = 1,
    val orientationProtocolVersion: Int = 0,
    val pen: PenConfigMessage? = null,
    val audio: AudioConfigMessage? = null,
    // Whether the host advertises Stream Deck support. Defaults to false when
    // the host omits it.
    val deckSupported: Boolean = false,
    val remoteView: RemoteViewConfig? = null,
    val remoteControl: RemoteControlConfig? = null,
    val cameraView: CameraViewState? = null,
    val nativeVideo: NativeVideoConfig? = null,
    // Content module IDs sent by the host.
    val modules: Set<String>? = null,
    // Host-authored frame-rate cap; only values in 1..1000 are kept.
    val maxFrameRate: Int? = null,
    // True when the host's hardwareInput version is at least 1.
    val hardwareInput: Boolean = false
) {
    // Modules granted for this session's tier and module list.
    val grantedModules: Set<String>?
        get() = LicenseModules.resolve(tier, modules)

    /**
     * Trial tiers never count as licensed, even when modules are granted.
     */
    val licensed: Boolean
        get() = grantedModules != null && !LicenseModules.isTrial(tier)

    /**
     * True whenever any module set resolves, including trial tiers.
     */
    val isAdFree: Boolean get() = grantedModules != null
    /**
     * Same rule as isAdFree; it does not exclude trial tiers.
     */
    val isPro: Boolean get() = grantedModules != null

    companion object {
        fun fromJson(s: String): ConfigMessage {
            // Throws JSONException when the text is not a JSON object.
            val o = JSONObject(s)
            val tier = LicenseTier.normalize(o.optString("tier", ""))
            val parsedModules = LicenseModules.parse(o, "modules")
            // Any value other than "h265", compared case-insensitively, falls back to "h264":
            // "H265" becomes "h265", while "av1" or a missing field becomes "h264".
            val videoCodec = o.optString("videoCodec")
                .lowercase()
                .let { if (it == "h265") "h265" else "h264" }
            // width, height, fps and bitrate use getInt, so a missing or non-numeric value throws
            // JSONException. Every other field falls back to a default.
            return ConfigMessage(
                width = o.getInt("width"),
                height = o.getInt("height"),
                fps = o.getInt("fps"),
                bitrate = o.getInt("bitrate"),
                tier = tier,
                mode = o.optString("mode", "extend"),
                videoEnabled = o.optBoolean("videoEnabled", true),
                streamMode = o.optString("streamMode", "webrtc"),
                hostPlatform = o.optString("hostPlatform", "unknown"),
                videoPort = o.optInt("videoPort", 34569),
                videoCodec = videoCodec,
                touchInputEnabled = if (o.has("touchInputEnabled")) {
                    // An explicit key that does not read as a boolean turns touch input off. Only
                    // a missing key keeps it on.
                    o.optBoolean("touchInputEnabled", false)
                } else {
                    true
                },
                touchInputMode = if (o.optString("touchInputMode") == "gesture") {
                    "gesture"
                } else {
                    "trackpad"
                },
                touchProtocolVersion = o.optInt("touchProtocolVersion", 1),
                orientationProtocolVersion = o.optInt("orientationProtocolVersion", 0),
                pen = PenConfigMessage.fromJson(o.optJSONObject("pen")),
                audio = AudioConfigMessage.fromJson(o.optJSONObject("audio")),
                deckSupported = o.optJSONObject("deck")?.optBoolean("supported", false) ?: false,
                remoteView = RemoteViewConfig.fromJson(o.optJSONObject("remoteView")),
                remoteControl = RemoteControlConfig.fromJson(o.optJSONObject("remoteControl")),
                cameraView = CameraViewState.fromJson(o.optJSONObject("cameraView")),
                nativeVideo = NativeVideoConfig.fromJson(o.optJSONObject("nativeVideo")),
                modules = parsedModules,
                maxFrameRate = o.optInt("maxFrameRate", 0).takeIf { it in 1..1000 },
                hardwareInput = (o.optJSONObject("hardwareInput")?.optInt("version", 0) ?: 0) >= 1
            )
        }
    }
}
