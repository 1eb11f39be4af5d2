/*
 * Parses the pen configuration message. The capability flags come from a nested capabilities
 * object, and each flag is false when that object is absent.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class PenConfigMessage(
  val enabled: Boolean,
  val penProtocolVersion: Int,
  val predictedEvents: Boolean,
  val pressure: Boolean,
  val tilt: Boolean,
  val hover: Boolean,
  val reason: String?,
) {
  companion object {
    fun fromJson(json: JSONObject?): PenConfigMessage? {
      if (json == null) return null
      val capabilities = json.optJSONObject("capabilities")
      // With no capabilities object, the == true check turns each null into false. A JSON null or
      // empty reason becomes null.
      return PenConfigMessage(
        enabled = json.optBoolean("enabled", false),
        penProtocolVersion = json.optInt("penProtocolVersion", 0),
        predictedEvents = capabilities?.optBoolean("predictedEvents", false) == true,
        pressure = capabilities?.optBoolean("pressure", false) == true,
        tilt = capabilities?.optBoolean("tilt", false) == true,
        hover = capabilities?.optBoolean("hover", false) == true,
        reason = if (json.isNull("reason")) null else json.optString("reason").takeIf { it.isNotEmpty() },
      )
    }
  }
}
