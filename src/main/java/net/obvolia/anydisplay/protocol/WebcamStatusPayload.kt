package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/**
 * Builds the JSON status payload for camera sharing; optional fields are left out when null.
 */
object WebcamStatusPayload {
  fun build(
    state: String,
    deviceId: String? = null,
    width: Int? = null,
    height: Int? = null,
    fps: Int? = null,
    reason: String? = null,
  ): String {
    return JSONObject().apply {
      put("state", state)
      // The version is always written and matches the only value WebcamControlMessage.fromJson
      // accepts.
      put("webcamProtocolVersion", 1)
      // A null argument adds no key, so the field is absent rather than JSON null.
      deviceId?.let { put("deviceId", it) }
      width?.let { put("width", it) }
      height?.let { put("height", it) }
      fps?.let { put("fps", it) }
      reason?.let { put("reason", it) }
    }.toString()
  }
}
