/*
 * Describes what this Android device can do and turns it into the JSON handshake text, tagged with
 * type "handshake" and platform "android". Display size, the four version numbers and the codec
 * list are written on every call. Transport, mode and each capability map appear only when
 * non-null. Refresh rate, decoder rates and hardware input appear only when they carry something.
 */
package net.obvolia.anydisplay.protocol

import net.obvolia.anydisplay.protocol.AnyDisplayProtocolKt.toJsonValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * Omitted arguments fall back to one default view: fullHeight copies maxHeight, every version
 * field is 1 and the codec list is just h264.
 */
data class HandshakeMessage(
    val deviceName: String,
    val maxWidth: Int,
    val maxHeight: Int,
    val fullHeight: Int = maxHeight,
    val protocolVersion: Int = 1,
    val heartbeatVersion: Int = 1,
    val nativeDirectVersion: Int = 1,
    val localCursorVersion: Int = 1,
    val videoCodecs: List<String> = listOf("h264"),
    val transport: String? = null,
    val penCapabilities: Map<String, Any?>? = null,
    val audioCapabilities: Map<String, Any?>? = null,
    val webcamCapabilities: Map<String, Any?>? = null,
    val mode: String? = null,
    val deckCapabilities: Map<String, Any?>? = null,
    val remoteControlCapabilities: Map<String, Any?>? = null,
    val cameraViewCapabilities: Map<String, Any?>? = null,
    val refreshRate: Int? = null,
    val decoderFrameRates: Map<String, Int>? = null,
    val hardwareInput: Boolean = false,
) {
    /**
     * Builds a new JSONObject from the current fields on each call and returns its compact string
     * form.
     */
    fun toJson(): String {
        val obj = JSONObject().apply {
            put("type", "handshake")
            put("platform", "android")
            put("deviceName", deviceName)
            put("maxWidth", maxWidth)
            put("maxHeight", maxHeight)
            put("fullHeight", fullHeight)
            put("protocolVersion", protocolVersion)
            put("heartbeatVersion", heartbeatVersion)
            put("nativeDirectVersion", nativeDirectVersion)
            put("localCursorVersion", localCursorVersion)
            put("videoCodecs", JSONArray(videoCodecs))
            transport?.let { put("transport", it) }
            // Pen and audio maps go through the JSONObject map constructor, while the webcam,
            // deck, remote-control and camera-view maps are converted with toJsonValue.
            penCapabilities?.let { put("pen", JSONObject(it)) }
            audioCapabilities?.let { put("audio", JSONObject(it)) }
            webcamCapabilities?.let { put("webcam", toJsonValue(it)) }
            mode?.let { put("mode", it) }
            deckCapabilities?.let { put("deck", toJsonValue(it)) }
            remoteControlCapabilities?.let { put("remoteControl", toJsonValue(it)) }
            cameraViewCapabilities?.let { put("cameraView", toJsonValue(it)) }
            // Only advertise a positive rate.
            refreshRate?.takeIf { it > 0 }?.let { put("refreshRate", it) }
            // Per-codec decoder frame rates, sent only when non-empty.
            decoderFrameRates?.takeIf { it.isNotEmpty() }?.let { put("decoderFrameRates", JSONObject(it)) }
            // Optional hardware-input capability, advertised only when enabled.
            if (hardwareInput) put("hardwareInput", JSONObject().put("version", 1))
        }
        return obj.toString()
    }
}
