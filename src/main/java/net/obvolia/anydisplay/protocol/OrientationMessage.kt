/*
 * Serialises the screen size limits and the orientation protocol version into a JSON string with
 * one key per field; the version defaults to 1.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONException
import org.json.JSONObject

data class OrientationMessage(
  val maxWidth: Int,
  val maxHeight: Int,
  val fullHeight: Int,
  val orientationProtocolVersion: Int = 1,
) {
  @Throws(JSONException::class)
  fun toJson(): String {
    val out = JSONObject()
    out.put("maxWidth", maxWidth)
    out.put("maxHeight", maxHeight)
    out.put("fullHeight", fullHeight)
    out.put("orientationProtocolVersion", orientationProtocolVersion)
    return out.toString()
  }
}
