/*
 * Builds and reads the JSON messages used to share this phone's camera with a viewer. A viewer
 * handshake is parsed into a ViewerHandshake, whose quality and codec fields then feed
 * initialPreset, chooseUdpCodec and nativeVideoJson. hostConfigJson wraps the stateJson camera
 * state and the chosen preset in the host reply. Outgoing messages are single-line JSON envelopes
 * ended by a newline from frame, and parseRoomText splits incoming text on those newlines. The
 * other parsers turn select, request and SDP text into plain values, returning null or an empty
 * default when the input is malformed.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONArray
import org.json.JSONObject

/**
 * Negotiation helpers for sharing this phone's camera as a `camera-view` source.
 */
object CameraShareProtocol {
    const val CAPABILITY = "camera-view"

    /**
     * Defaults for the "auto" preset and for the width and height parameters of stateJson and
     * hostConfigJson.
     */
    const val WIDTH = 1280
    const val HEIGHT = 720
    const val FPS = 30
    const val BITRATE = 4_000_000
    const val HEARTBEAT_INTERVAL_MS = 2000L
    const val HEARTBEAT_TIMEOUT_MS = 8000L
    const val BUSY_PAYLOAD = "Another device is already connected"
    const val STREAM_ID = "anydisplay-camera"
    const val DEVICE_FRONT = "front"
    const val DEVICE_BACK = "back"

    /**
     * Yields a one-line JSON object whose capabilities array holds only CAPABILITY, for example
     * {"name":"Pixel","platform":"android","product":"anydisplay","capabilities":["camera-view"]}.
     */
    fun presenceBody(name: String, platform: String = "android"): String =
        JSONObject()
            .put("name", name)
            .put("platform", platform)
            .put("product", "anydisplay")
            .put("capabilities", JSONArray().put(CAPABILITY))
            .toString()

    /** Capabilities a viewer announces in its handshake. */
    data class ViewerHandshake(
        val camera: Boolean,
        val desktop: Boolean,
        val deviceName: String,
        val talkback: Boolean = false,
        val quality: Boolean = false,
        val preferredQuality: String? = null,
        val frameRate: Boolean = false,
        val preferredFps: Int? = null,
        val nativeUdp: Boolean = false,
        val videoCodecs: List<String> = emptyList(),
        val udpAudio: Boolean = false,
    )

    /**
     * Treats a missing key, JSON null and a blank string alike, so {"id":"  "} and {} both give
     * null.
     */
    private fun JSONObject.optStringOrNull(key: String): String? {
        if (!has(key) || isNull(key)) return null
        val v = optString(key)
        if (v.isBlank()) return null
        return v
    }

    /**
     * Only numeric values count, so a string "1" or a missing object gives 0, while 1.9 truncates
     * to 1; callers compare the result with 1 to test support.
     */
    private fun JSONObject?.capVersion(key: String): Int = when (val v = this?.opt(key)) {
        is Number -> v.toInt()
        else -> 0
    }

    /**
     * H.265 wins whenever both sides support it; requested [h264, h265] with advertised [h264]
     * gives h264, and no shared codec gives null.
     */
    fun chooseUdpCodec(requested: Collection<String>, sourceAdvertised: Collection<String>): String? =
        listOf("h265", "h264").firstOrNull { it in requested && it in sourceAdvertised }

    /**
     * Null, empty or malformed text makes JSONObject throw, and runCatching turns that into a
     * handshake with every flag off and an empty device name.
     */
    fun parseHandshake(text: String?): ViewerHandshake {
        val root = runCatching { JSONObject(text ?: "") }.getOrNull()
            ?: return ViewerHandshake(camera = false, desktop = false, deviceName = "")
        val desktopObj = root.optJSONObject("desktop")
        // Camera intent may come from a top-level mode or from the nested desktop intent, so older
        // desktop-style viewers are recognised too.
        val cameraIntent = root
            .optString("mode") == "camera" || desktopObj?.optString("intent") == "camera"
        val deviceName = CameraViewProtocol.cleanText(root.optStringOrNull("deviceName"), 80)
        val cameraViewObj = root.optJSONObject("cameraView")
        val talkback = cameraViewObj.capVersion("talkback") >= 1
        val quality = cameraViewObj.capVersion("quality") >= 1
        val preferredQuality = if (quality)
            CameraViewProtocol.normalizeQuality(cameraViewObj?.opt("preferredQuality"))
        else null
        // Frame-rate control counts only when quality control is also announced, which is why
        // preferredFps stays null without it.
        val frameRate = quality && cameraViewObj.capVersion("frameRate") >= 1
        val preferredFps = if (quality && cameraViewObj.capVersion("frameRate") >= 1)
            CameraFrameRate.normalizeCameraFps(cameraViewObj?.opt("preferredFps"))
        else null
        val nativeUdp = cameraViewObj.capVersion("nativeUdp") >= 1
        // Names are lowercased and "hevc" is mapped to "h265" before filtering, so
        // ["HEVC","h264","vp8","h265"] becomes ["h265","h264"].
        val parsedCodecs = cameraViewObj?.optJSONArray("videoCodecs")?.let { raw ->
            (0 until raw.length())
                .map { raw.optString(it).lowercase().let { c -> if (c == "hevc") "h265" else c } }
                .filter { it == "h265" || it == "h264" }
                .distinct()
        } ?: emptyList()
        // Native UDP viewers that list no usable codec fall back to H.264.
        val videoCodecs = if (parsedCodecs.isEmpty()) {
            if (nativeUdp) listOf("h264") else emptyList()
        } else parsedCodecs
        // The desktop flag is set whenever a desktop object is present, whatever its intent.
        return ViewerHandshake(
            camera = cameraIntent,
            desktop = desktopObj != null,
            deviceName = deviceName,
            talkback = talkback,
            quality = quality,
            preferredQuality = preferredQuality,
            frameRate = frameRate,
            preferredFps = preferredFps,
            nativeUdp = nativeUdp,
            videoCodecs = videoCodecs,
            udpAudio = nativeUdp && cameraViewObj.capVersion("udpAudio") >= 1,
        )
    }

    /**
     * The trailing newline is the record separator that parseRoomText splits on.
     */
    fun frame(type: String, payload: String): String =
        JSONObject().put("type", type).put("payload", payload).toString() + "\n"

    fun stateJson(
        devices: List<CameraViewDevice>,
        selectedId: String?,
        microphone: Boolean,
        width: Int = WIDTH,
        height: Int = HEIGHT,
        versioned: Boolean = true,
        quality: String? = null,
        maxFps: Int? = null,
        fps: Int? = null,
    ): JSONObject {
        // Selection falls back to the first device when selectedId is null or not in the list, and
        // to JSON null when the list is empty; for devices [a, b] and selectedId "z", selected is
        // "a".
        return JSONObject()
            .apply { if (versioned) put("version", 1) }
            .put("devices", JSONArray().apply { devices.forEach { put(JSONObject().put("id", it.id).put("label", it.label)) } })
            .put(
                "selected",
                if (selectedId != null && devices.any { it.id == selectedId }) selectedId
                else devices.firstOrNull()?.id ?: JSONObject.NULL,
            )
            .put("microphone", microphone)
            .put("width", width)
            .put("height", height)
            .apply {
                // An unrecognised quality is left out rather than written as given.
                CameraViewProtocol.normalizeQuality(quality)?.let { put("quality", it) }
                // The fps pair is written only when both values are present, so a lone maxFps is
                // dropped.
                if (maxFps != null && fps != null) {
                    put("maxFps", maxFps)
                    put("fps", fps)
                }
            }
    }

    fun hostConfigJson(
        devices: List<CameraViewDevice>,
        selectedId: String?,
        microphone: Boolean,
        desktopCompat: Boolean,
        hostPlatform: String = "android",
        talkback: Boolean = false,
        quality: String? = null,
        width: Int = WIDTH,
        height: Int = HEIGHT,
        nativeVideo: JSONObject? = null,
        maxFps: Int? = null,
        fps: Int? = null,
        bitrate: Int? = null,
    ): String {
        // The preset only supplies fallbacks for fps and bitrate; width and height always come
        // from the parameters.
        val profile = qualityPreset(quality)
        // The qualityControl flag is set whenever a quality string is passed, even when stateJson
        // omitted that quality because normalisation rejected it.
        val cameraView = stateJson(
            devices,
            selectedId,
            microphone,
            width,
            height,
            quality = quality,
            maxFps = maxFps,
            fps = fps,
        ).apply { if (talkback) put("talkback", true); if (quality != null) put("qualityControl", true) }
        return JSONObject()
            .put("width", width)
            .put("height", height)
            .put("fps", fps ?: profile.fps)
            .put("bitrate", bitrate ?: profile.bitrate)
            .put("isPro", true)
            .put("isAdFree", true)
            .put("tier", "premium")
            .put("mode", "camera")
            .put("videoEnabled", true)
            .put("streamMode", "webrtc")
            .put("hostPlatform", hostPlatform)
            .put("audio", JSONObject().put("enabled", false))
            .put("cameraView", cameraView)
            .apply {
                nativeVideo?.let { put("nativeVideo", it) }
                // With desktopCompat the reply also carries a desktop block whose intent is
                // camera, matching the intent parseHandshake accepts.
                if (desktopCompat) {
                    put("desktop", JSONObject()
                        .put("desktopProtocolVersion", 1)
                        .put("sessionTier", "premium")
                        .put("freeSessionLimitSec", JSONObject.NULL)
                        .put("role", "display")
                        .put("kvm", JSONObject.NULL)
                        .put("displays", JSONArray())
                        .put("intent", "camera")
                    )
                }
            }
            .toString()
    }

    /**
     * Incoming room lines with a payload become Envelope and those without become Control.
     */
    sealed class RoomLine {
        data class Control(val type: String) : RoomLine()
        data class Envelope(val type: String, val payload: String) : RoomLine()
    }

    /**
     * Blank lines, invalid JSON and objects without a type are skipped; a non-string payload is
     * kept as its JSON text, so {"type":"x","payload":{"a":1}} gives Envelope("x", "{\"a\":1}").
     */
    fun parseRoomText(text: String): List<RoomLine> =
        text.split('\n').mapNotNull { line ->
            val json = runCatching { JSONObject(line.trim()) }.getOrNull() ?: return@mapNotNull null
            val type = json.optString("type")
            if (type.isEmpty()) return@mapNotNull null
            if (json.has("payload") && !json.isNull("payload")) {
                val p = json.opt("payload")
                RoomLine.Envelope(type, if (p is String) p else p.toString())
            } else {
                RoomLine.Control(type)
            }
        }

    /**
     * Any value that normalisation does not map to a listed height falls to "auto", the only
     * preset with maintainResolution false.
     */
    fun qualityPreset(quality: String?): QualityPreset =
        when (CameraViewProtocol.normalizeQuality(quality)) {
            "360" -> QualityPreset("360", 640, 360, 15, 800_000, true)
            "480" -> QualityPreset("480", 854, 480, 30, 1_500_000, true)
            "720" -> QualityPreset("720", 1280, 720, 30, 4_000_000, true)
            "1080" -> QualityPreset("1080", 1920, 1080, 30, 8_000_000, true)
            else -> QualityPreset("auto", WIDTH, HEIGHT, FPS, BITRATE, false)
        }

    /**
     * The optional audio block describes mono 48 kHz Opus in 20 ms frames; without audio the udp
     * object carries only version, key, session and latency mode.
     */
    fun nativeVideoJson(codec: String, key: String, session: String, audio: Boolean = false): JSONObject {
        val udp = JSONObject()
            .put("version", 1)
            .put("key", key)
            .put("session", session)
            .put("latencyMode", "interactive-v1")
        if (audio) {
            udp.put("audio", JSONObject().put("version", 1).put("codec", "opus")
                .put("sampleRate", 48000).put("channels", 1).put("frameMs", 20))
        }
        return JSONObject()
            .put("version", 1)
            .put("codec", codec)
            .put("transport", "camera")
            .put("udp", udp)
    }

    /**
     * Finds the codec of the first payload type listed on the first video m-line; for "m=video 9
     * UDP/TLS/RTP/SAVPF 96 97" and "a=rtpmap:96 H264/90000" the result is "h264".
     */
    fun negotiatedVideoCodec(sdp: String): String? {
        val codecByPayload = LinkedHashMap<String, String>()
        var cameraSection = false
        var videoPayload: String? = null
        for (raw in sdp.lineSequence()) {
            val line = raw.trim()
            if (line.startsWith("m=")) {
                // Only the first video media section is inspected.
                if (cameraSection) break
                // A non-video m-line resets the flag, so rtpmap lines in audio sections before the
                // video section are ignored.
                cameraSection = line.startsWith("m=video")
                // Field 3 of "m=video port proto pt..." is the first payload type, which this
                // method treats as the negotiated one.
                if (cameraSection) videoPayload = line.split(" ").getOrNull(3)
                continue
            }
            // Lines that come before any m-line are skipped, because the flag starts false.
            if (!cameraSection || !line.startsWith("a=rtpmap:")) continue
            val payload = line.removePrefix("a=rtpmap:").substringBefore(' ')
            val codec = line.substringAfter(' ').substringBefore('/').lowercase()
            codecByPayload[payload] = codec
        }
        // Null when there is no video section or no rtpmap entry for its first payload type.
        return videoPayload?.let { codecByPayload[it] }
    }

    /**
     * A missing deviceId reads as an empty string, which the final check turns into null along
     * with malformed JSON.
     */
    fun parseSelect(text: String?): String? =
        runCatching { JSONObject(text ?: "").optString("deviceId") }.getOrNull()
            ?.let { CameraViewProtocol.cleanText(it, 256) }?.takeIf { it.isNotEmpty() }

    /**
     * Any reason outside UNAVAILABLE_REASONS is reported as "no-camera".
     */
    fun unavailablePayload(reason: String): String =
        JSONObject().put("reason", reason.takeIf { it in CameraViewProtocol.UNAVAILABLE_REASONS } ?: "no-camera").toString()

    data class IncomingRequest(
        val roomId: String,
        val secret: String,
        val requesterId: String?,
        val requesterName: String?,
        val requesterPlatform: String?,
    )

    /**
     * Both roomId and secret must be non-empty after trimming, otherwise the request is dropped;
     * requester fields are optional and blank values become null.
     */
    fun parseRequest(text: String?): IncomingRequest? {
        val payload = runCatching { JSONObject(text ?: "") }.getOrNull() ?: return null
        val roomId = payload.optString("roomId").trim()
        val secret = payload.optString("secret").trim()
        if (roomId.isEmpty() || secret.isEmpty()) return null
        val requester = payload.optJSONObject("requester")
        val requesterPlatform = requester?.optStringOrNull("platform")
        // A requester platform ending in ".ticket" makes the whole request return null.
        if (requesterPlatform != null && requesterPlatform.endsWith(".ticket")) return null
        return IncomingRequest(
            roomId = roomId,
            secret = secret,
            requesterId = requester?.optStringOrNull("id"),
            requesterName = requester?.optStringOrNull("name"),
            requesterPlatform = requesterPlatform,
        )
    }

    data class QualityPreset(
        val quality: String,
        val width: Int,
        val height: Int,
        val fps: Int,
        val bitrate: Int,
        val maintainResolution: Boolean,
    )

    /**
     * The viewer's preferred quality is used only if it announced quality control, so otherwise
     * the result is the "auto" preset.
     */
    fun initialPreset(handshake: ViewerHandshake): QualityPreset =
        qualityPreset(handshake.preferredQuality.takeIf { handshake.quality })
}
