/*
 * Parses an optional audio JSON block into a sample rate and channel count, or returns null when
 * the block is unusable.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class NativeUdpAudioConfig(
  val sampleRate: Int,
  val channels: Int,
) {
  companion object {
    fun fromJson(json: JSONObject?): NativeUdpAudioConfig? {
      if (json == null || json.optString("codec") != "opus") return null
      val channels = json.optInt("channels", 1)
      // A missing channel count defaults to 1; a value of 0 or 3 rejects the whole block.
      if (channels !in 1..2) return null
      return NativeUdpAudioConfig(
        sampleRate = json.optInt("sampleRate", 48_000),
        channels = channels,
      )
    }
  }
}
