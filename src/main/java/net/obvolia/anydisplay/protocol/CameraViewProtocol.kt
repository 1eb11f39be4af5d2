/*
 * Defines the names, limits and JSON helpers for camera-view messages: message types, transport
 * and unavailable-reason values, and quality options. Builders produce compact JSON strings, and
 * each matching parser accepts a null or malformed payload and returns null or a fallback instead
 * of throwing. Quality and fps pass through the same normalizers when building and when parsing,
 * so only listed qualities and accepted frame rates reach a payload or a caller.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONArray
import org.json.JSONObject

object CameraViewProtocol {
    const val NATIVE_TRANSPORT = "camera"
    const val MODE = "camera"
    const val VERSION = 1
    const val STATE_TYPE = "camera-view-state"
    const val SELECT_TYPE = "camera-select"
    const val TALKBACK_TYPE = "camera-talkback"
    const val QUALITY_TYPE = "camera-quality"
    const val TRANSPORT_TYPE = "camera-transport"
    const val UNAVAILABLE_TYPE = "camera-view-unavailable"
    const val TRANSPORT_UDP = "udp"
    const val TRANSPORT_WEBRTC = "webrtc"
    const val REASON_DISABLED = "disabled"
    const val REASON_ROOM_REQUIRED = "room-required"
    const val REASON_NO_CAMERA = "no-camera"
    const val REASON_PERMISSION_DENIED = "permission-denied"
    const val REASON_IN_USE = "in-use"
    const val BYE_REASON_HOST_STOPPED = "host-stopped"
    /** Viewer heartbeat timeout in milliseconds. */
    const val VIEWER_HEARTBEAT_TIMEOUT_MS: Long = 6_000
    const val QUALITY_AUTO = "auto"
    /**
     * These bounds apply in parseDevices: at most this many devices, with ids and labels cut to
     * the lengths below.
     */
    private const val MAX_DEVICES = 8
    private const val MAX_ID_LENGTH = 256
    private const val MAX_LABEL_LENGTH = 80
    /**
     * normalizeQuality returns only members of this list.
     */
    val QUALITIES = listOf(QUALITY_AUTO, "1080", "720", "480", "360")
    /**
     * parseUnavailableReason keeps only these reasons and maps anything else to REASON_NO_CAMERA.
     */
    val UNAVAILABLE_REASONS = listOf(
        REASON_DISABLED,
        REASON_ROOM_REQUIRED,
        REASON_NO_CAMERA,
        REASON_PERMISSION_DENIED,
        REASON_IN_USE,
    )

    fun byePayload(reason: String = BYE_REASON_HOST_STOPPED): String =
        JSONObject().put("reason", reason).toString()

    fun capabilities(
        codecs: List<String> = listOf("h264"),
        preferredQuality: String? = null,
        udpAudio: Boolean = false,
        preferredFps: Int? = null,
    ): Map<String, Any> {
        // Only h264 and h265 survive, and an empty result falls back to h264 below, so
        // listOf("vp9") advertises [h264].
        val normalizedCodecs = codecs.filter {
            it == "h265" || it == "h264"
        }
        // Capability flags are sent as the integer 1; optional preferences are left out when
        // normalization rejects them, so preferredQuality "4k" adds no key.
        return buildMap<String, Any> {
            put("version", 1)
            put("talkback", 1)
            put("quality", 1)
            normalizeQuality(preferredQuality)?.let { put("preferredQuality", it) }
            put("frameRate", 1)
            CameraFrameRate.normalizeCameraFps(preferredFps)?.let { put("preferredFps", it) }
            put("nativeUdp", 1)
            put("videoCodecs", normalizedCodecs.ifEmpty { listOf("h264") })
            if (udpAudio) put("udpAudio", 1)
        }
    }

    /** Strips control characters, trims and truncates to [maxLength]. */
    internal fun cleanText(value: String?, maxLength: Int): String =
        Regex("[\\u0000-\\u001f]").replace(value.orEmpty(), "").trim().take(maxLength)

    /**
     * Numbers are truncated, so 720.9 becomes "720"; strings are trimmed, so " 480 " matches; any
     * other type or unlisted value gives null.
     */
    fun normalizeQuality(value: Any?): String? {
        val n = when (value) {
            is Number -> value.toInt().toString()
            is String -> value.trim()
            else -> return null
        }
        return if (QUALITIES.contains(n)) n else null
    }

    fun qualityPayload(quality: String, fps: Int? = null): String =
        JSONObject()
            .put("quality", normalizeQuality(quality) ?: QUALITY_AUTO)
            .apply { CameraFrameRate.normalizeCameraFps(fps)?.let { put("fps", it) } }
            .toString()

    fun parseQuality(payload: String?): String? {
        // A null payload becomes an empty string, which fails to parse, so null, empty and
        // malformed input all return null.
        val obj = runCatching { JSONObject(payload.orEmpty()) }.getOrNull() ?: return null
        // A missing key gives null, which callers can tell apart from an explicit auto.
        if (!obj.has("quality")) return null
        return normalizeQuality(obj.opt("quality"))
    }

    fun parseQualityFps(payload: String?): Int? {
        val obj = runCatching { JSONObject(payload.orEmpty()) }.getOrNull() ?: return null
        if (!obj.has("fps")) return null
        return CameraFrameRate.normalizeCameraFps(obj.opt("fps"))
    }

    fun selectPayload(deviceId: String): String =
        JSONObject().put("deviceId", deviceId).toString()

    fun talkbackPayload(active: Boolean): String =
        JSONObject().put("active", active).toString()

    fun parseTalkback(payload: String?): Boolean? {
        val obj = runCatching { JSONObject(payload.orEmpty()) }.getOrNull() ?: return null
        // Only a real JSON boolean counts; the string "true" or the number 1 gives null.
        val active = obj.opt("active") as? Boolean ?: return null
        return active
    }

    fun transportPayload(video: String): String =
        JSONObject().put("video", video).toString()

    fun parseTransport(payload: String?): String? {
        val obj = runCatching { JSONObject(payload.orEmpty()) }.getOrNull() ?: return null
        // Any other value, including a missing key read as an empty string, gives null.
        val video = obj.optString("video").takeIf { it == TRANSPORT_UDP || it == TRANSPORT_WEBRTC }
        return video
    }

    fun parseByeReason(payload: String?): String? =
        runCatching {
            JSONObject(payload.orEmpty()).optString("reason").ifBlank { null }
        }.getOrNull()

    fun parseUnavailableReason(payload: String?): String {
        // Never returns null: a malformed payload or an unknown reason falls back to
        // REASON_NO_CAMERA.
        val obj = runCatching { JSONObject(payload.orEmpty()) }.getOrNull()
        val reason = obj?.optString("reason")
        return reason?.takeIf { it in UNAVAILABLE_REASONS } ?: REASON_NO_CAMERA
    }

    /** `error` 控制訊息帶 peer_unavailable：host 已離線。 */
    fun isHostGoneControl(type: String?, reason: String?, control: Boolean): Boolean =
        control && type == "error" && reason == "peer_unavailable"

    /**
     * Entries that are not objects, ids that are empty after cleaning, and repeated ids are
     * skipped, so the first occurrence of an id wins.
     */
    internal fun parseDevices(array: JSONArray?): List<CameraViewDevice> {
        if (array == null) return emptyList()
        val ids = mutableSetOf<String>()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val id = cleanText(item.optString("id"), MAX_ID_LENGTH)
                if (id.isEmpty() || !ids.add(id)) continue
                // The fallback label counts kept devices, so a second kept device without a label
                // becomes "Camera 2".
                val label = cleanText(item.optString("label"), MAX_LABEL_LENGTH).ifEmpty {
                    "Camera ${size + 1}"
                }
                add(CameraViewDevice(id, label))
                // The check runs after adding, so the list stops at exactly MAX_DEVICES entries.
                if (size >= MAX_DEVICES) break
            }
        }
    }
}
