/*
 * Parses the video setup message, accepting only version 1. It normalises the codec name and hands
 * any nested UDP block to NativeUdpConfig.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class NativeVideoConfig(
  val version: Int,
  val codec: String,
  val transport: String,
  val udp: NativeUdpConfig?,
) {
  companion object {
    fun fromJson(json: JSONObject?): NativeVideoConfig? {
      if (json == null) return null
      val version = json.optInt("version", 0)
      if (version != 1) return null
      // The match ignores case, so "H265" or "HEVC" becomes "hevc"; anything else, including a
      // missing codec, becomes "h264".
      val codec = if (json.optString("codec").lowercase() in setOf("hevc", "h265")) "hevc" else "h264"
      return NativeVideoConfig(
        version = version,
        codec = codec,
        transport = json.optString("transport", "webrtc-data"),
        udp = NativeUdpConfig.fromJson(json.optJSONObject("udp")),
      )
    }
  }
}
