/*
 * Converts signaling messages to and from JSON text using org.json. Every field is optional except
 * type. toJson writes only the non-null fields, and fromJson reads each absent or JSON-null field
 * back as null. On the way out, displayId and reason are shortened; on the way in, the candidate
 * list is filtered and its types normalized.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONArray
import org.json.JSONObject

/**
 * One flat shape serves every message kind, with only type required. Fields a given message does
 * not carry stay null.
 */
data class SignalingMessage(
    val type: String,
    val sdp: String? = null,
    val sdpMid: String? = null,
    val sdpMLineIndex: Int? = null,
    val displayId: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val resizeDisplay: Boolean? = null,
    val session: String? = null,
    val candidates: List<UdpCandidateMessage>? = null,
    val codec: String? = null,
    val reason: String? = null,
    val privacy: Boolean? = null,
    val privacyApprovalAttempt: String? = null,
    val mode: String? = null,
    val viewWidth: Int? = null,
    val viewHeight: Int? = null,
    val ok: Boolean? = null,
    val requestId: Int? = null,
    val output: String? = null,
) {
    /** A "status" message's outcome, read from its ok flag: "error" when ok is false. */
    val status: String?
        get() = ok?.let { if (it) "ok" else "error" }

    /**
     * Builds the object key by key and returns compact JSON text. Null fields are left out
     * entirely rather than written as JSON null, which fromJson then reads back as null.
     */
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("type", type)
        sdp?.let { obj.put("sdp", it) }
        sdpMid?.let { obj.put("sdpMid", it) }
        sdpMLineIndex?.let { obj.put("sdpMLineIndex", it) }
        // Only the first 128 characters are sent, so a 200-character id arrives as its first 128.
        displayId?.let { obj.put("displayId", it.take(128)) }
        width?.let { obj.put("width", it) }
        height?.let { obj.put("height", it) }
        resizeDisplay?.let { obj.put("resizeDisplay", it) }
        session?.let { obj.put("session", it) }
        // Each candidate becomes an {address, port, type} object, copied as-is without the range
        // or type checks that fromJson applies. An empty list is written as an empty array.
        candidates?.let {
            val arr = JSONArray()
            for (c in it) {
                val co = JSONObject()
                co.put("address", c.address)
                co.put("port", c.port)
                co.put("type", c.type)
                arr.put(co)
            }
            obj.put("candidates", arr)
        }
        codec?.let { obj.put("codec", it) }
        // Only the first 40 characters of the reason are sent.
        reason?.let { obj.put("reason", it.take(40)) }
        privacy?.let { obj.put("privacy", it) }
        privacyApprovalAttempt?.let { obj.put("privacyApprovalAttempt", it) }
        mode?.let { obj.put("mode", it) }
        viewWidth?.let { obj.put("viewWidth", it) }
        viewHeight?.let { obj.put("viewHeight", it) }
        requestId?.let { obj.put("requestId", it) }
        output?.let { obj.put("output", it) }
        return obj.toString()
    }

    companion object {
        /**
         * Throws JSONException when the text is not a JSON object or has no type.
         */
        fun fromJson(json: String): SignalingMessage {
            val obj = JSONObject(json)
            // optJSONArray gives null when the key is absent or holds a non-array, and candidates
            // then stays null. An array whose entries are all rejected yields an empty list
            // instead.
            val candidatesArray = obj.optJSONArray("candidates")
            val candidates = candidatesArray?.let {
                buildList {
                    for (i in 0 until it.length()) {
                        // Entries that are not JSON objects are skipped rather than failing the
                        // whole message.
                        val co = it.optJSONObject(i) ?: continue
                        val address = co.optString("address", "")
                        // A missing port falls back to 0 and so fails the range check below. A
                        // port of 70000 is dropped the same way.
                        val port = co.optInt("port", 0)
                        // Skip candidates with an empty address or a port
                        // outside 1..65535.
                        if (address.isEmpty() || port !in 1..65535) continue
                        val rawType = co.optString("type")
                        // Any type outside the three accepted values, including a missing one,
                        // becomes "host". For example, "prflx" is read as "host".
                        val type = when (rawType) {
                            "host", "srflx", "relay" -> rawType
                            else -> "host"
                        }
                        add(
                            UdpCandidateMessage(
                                address = address,
                                port = port,
                                type = type,
                            ),
                        )
                    }
                }
            }
            // The has/isNull guards make an absent key and an explicit JSON null both come back as
            // null. A present value is then coerced by optInt, optBoolean or optString, so a
            // non-numeric width reads as 0.
            return SignalingMessage(
                type = obj.getString("type"),
                sdp = obj.optString("sdp", null),
                sdpMid = obj.optString("sdpMid", null),
                sdpMLineIndex = if (obj.has("sdpMLineIndex") && !obj.isNull("sdpMLineIndex")) obj.getInt("sdpMLineIndex") else null,
                displayId = obj.optString("displayId", null),
                width = if (obj.has("width") && !obj.isNull("width")) obj.optInt("width") else null,
                height = if (obj.has("height") && !obj.isNull("height")) obj.optInt("height") else null,
                resizeDisplay = if (obj.has("resizeDisplay") && !obj.isNull("resizeDisplay")) obj.optBoolean("resizeDisplay") else null,
                session = if (obj.has("session") && !obj.isNull("session")) obj.optString("session") else null,
                candidates = candidates,
                codec = if (obj.has("codec") && !obj.isNull("codec")) obj.optString("codec") else null,
                reason = if (obj.has("reason") && !obj.isNull("reason")) obj.optString("reason") else null,
                privacy = if (obj.has("privacy") && !obj.isNull("privacy")) obj.optBoolean("privacy") else null,
                privacyApprovalAttempt = if (obj.has("privacyApprovalAttempt") && !obj.isNull("privacyApprovalAttempt")) obj.optString("privacyApprovalAttempt") else null,
                mode = if (obj.has("mode") && !obj.isNull("mode")) obj.optString("mode") else null,
                viewWidth = if (obj.has("viewWidth") && !obj.isNull("viewWidth")) obj.optInt("viewWidth") else null,
                viewHeight = if (obj.has("viewHeight") && !obj.isNull("viewHeight")) obj.optInt("viewHeight") else null,
                ok = if (obj.has("ok") && !obj.isNull("ok")) obj.optBoolean("ok") else null,
                requestId = if (obj.has("requestId") && !obj.isNull("requestId")) obj.optInt("requestId") else null,
                output = if (obj.has("output") && !obj.isNull("output")) obj.optString("output") else null,
            )
        }
    }
}
