/*
 * Carries a type label and a string payload, serialized as a two-field JSON object that fromJson
 * parses back.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class MessageEnvelope(
    val type: String,
    val payload: String,
) {
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("type", type)
        obj.put("payload", payload)
        return obj.toString()
    }

    companion object {
        /**
         * A missing "type" or malformed JSON throws JSONException, while a missing "payload"
         * becomes an empty string.
         */
        fun fromJson(json: String): MessageEnvelope {
            val obj = JSONObject(json)
            return MessageEnvelope(
                type = obj.getString("type"),
                payload = obj.optString("payload", ""),
            )
        }
    }
}
