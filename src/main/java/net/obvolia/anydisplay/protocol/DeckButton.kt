package net.obvolia.anydisplay.protocol

import org.json.JSONObject

/** One button on the deck. The label is plain text rendered in `labelColor`.
 *
 *  `iconHash` references an icon sent separately (see [DeckIconMessage]), or is null when the
 *  button has no icon. `labelColor`, `repeat` and `locked` have defaults; the rest are required. */
data class DeckButton(
    val id: String,
    val col: Int,
    val row: Int,
    val label: String,
    /** Color string, e.g. "#FFFFFF". Defaults to white. */
    val labelColor: String = "#FFFFFF",
    val bg: String,
    val iconHash: String?,
    val active: Boolean,
    /** Press-and-hold auto-repeat flag. */
    val repeat: Boolean = false,
    val haptic: String,
    val anchor: Boolean,
    /** Locked flag for the button. */
    val locked: Boolean = false,
) {
    /**
     * Every field is written, defaulted ones included, so the object always carries all twelve
     * keys.
     */
    fun toJsonObject(): JSONObject = JSONObject().apply {
        put("id", id)
        put("col", col)
        put("row", row)
        put("label", label)
        put("labelColor", labelColor)
        put("bg", bg)
        // org.json drops a key when it is put with null, so JSONObject.NULL keeps "iconHash" in
        // the output as an explicit null.
        put("iconHash", iconHash ?: JSONObject.NULL)
        put("active", active)
        put("repeat", repeat)
        put("haptic", haptic)
        put("anchor", anchor)
        put("locked", locked)
    }
}
