/*
 * Turns a single touch or gesture event into bytes for sending, using a fixed-size binary record
 * when the type has a code and JSON text otherwise.
 */
package net.obvolia.anydisplay.protocol

import java.nio.ByteBuffer
import java.nio.ByteOrder

import org.json.JSONObject

/**
 * Compact input event, encoded as a 17-byte little-endian binary record
 * for known types and as JSON otherwise.
 */
data class InputEvent(
    val type: String,        // touch_down, touch_move, touch_up, scroll, pinch, pinch_end, pinch_start, double_click
    val x: Float,
    val y: Float,
    val scrollDx: Float = 0f,
    val scrollDy: Float = 0f
) {
    /**
     * The record puts the type code in byte 0, then x, y, scrollDx and scrollDy as 4-byte floats
     * at offsets 1, 5, 9 and 13, so 1 + 4×4 = 17 bytes.
     */
    fun toBytes(): ByteArray {
        // An unlisted type such as "hover" returns early with UTF-8 JSON text instead of a binary
        // record.
        val typeCode: Int = when (type) {
            "touch_down" -> 0x00
            "touch_move" -> 0x01
            "touch_up" -> 0x02
            "scroll" -> 0x03
            "pinch" -> 0x04
            "pinch_end" -> 0x05
            "pinch_start" -> 0x06
            "double_click" -> 0x07
            else -> return toJson().toByteArray(charset = Charsets.UTF_8)
        }

        val buf = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(typeCode.toByte())
        buf.putFloat(x)
        buf.putFloat(y)
        buf.putFloat(scrollDx)
        buf.putFloat(scrollDy)
        return buf.array()
    }

    fun toJson(): String {
        val obj = JSONObject().apply {
            put("type", type)
            put("x", x)
            put("y", y)
            put("scrollDx", scrollDx)
            put("scrollDy", scrollDy)
        }
        return obj.toString()
    }
}
