/*
 * Reads the UDP transport block, where a key and a session are required. The version, the nested
 * audio settings and the input value fall back to defaults.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class NativeUdpConfig(
  val version: Int,
  val key: String,
  val session: String,
  val audio: NativeUdpAudioConfig? = null,
  val input: Int = 0,
) {
  companion object {
    fun fromJson(json: JSONObject?): NativeUdpConfig? {
      if (json == null) return null
      val key = json.optString("key", "")
      val session = json.optString("session", "")
      // If either field is missing or empty, the whole UDP block becomes null rather than partly
      // filled.
      if (key.isEmpty() || session.isEmpty()) return null
      return NativeUdpConfig(
        version = json.optInt("version", 0),
        key = key,
        session = session,
        audio = NativeUdpAudioConfig.fromJson(json.optJSONObject("audio")),
        input = json.optInt("input", 0).coerceAtLeast(0),
      )
    }
  }
}
