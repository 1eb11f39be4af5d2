/*
 * Turns raw viewer JSON into a WebcamControlMessage via fromJson, returning null rather than
 * throwing on bad input.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/**
 * Camera control message sent by a viewer. Unknown protocol versions and actions are rejected.
 */
data class WebcamControlMessage(
  val action: String,
  val deviceId: String?,
  val width: Int,
  val height: Int,
  val fps: Int,
) {
  companion object {
    const val ACTION_START = "start"
    const val ACTION_UPDATE = "update"
    const val ACTION_STOP = "stop"

    fun fromJson(raw: String): WebcamControlMessage? {
      val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
      // A missing version field reads as 0, so it is rejected like any version other than 1.
      if (json.optInt("webcamProtocolVersion", 0) != 1) return null

      val action = json.optString("action")
      if (action != ACTION_START && action != ACTION_UPDATE && action != ACTION_STOP) return null

      // An empty or absent deviceId becomes null; missing width, height and fps become 0.
      return WebcamControlMessage(
        action = action,
        deviceId = json.optString("deviceId").takeIf { it.isNotEmpty() },
        width = json.optInt("width", 0),
        height = json.optInt("height", 0),
        fps = json.optInt("fps", 0),
      )
    }
  }
}
