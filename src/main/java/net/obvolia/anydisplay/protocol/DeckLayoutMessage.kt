/*
 * Carries one fully laid-out page of a deck and converts it to and from JSON text. toJson writes
 * every field, including defaults and the profile list, into one object string. The companion's
 * fromJson parses that text back, returning null for the whole message when the text, the grid
 * size or any button is malformed. Malformed profile entries are skipped one by one instead.
 * Missing scalar fields get defaults, and unlockedKeys and clickVolume are clamped into range on
 * read.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONArray
import org.json.JSONObject

/** A fully laid-out frame — one page of the active profile. */
data class DeckLayoutMessage(
    val profileId: String,
    val profileName: String,
    val pageId: String,
    val pageIndex: Int,
    val pageCount: Int,
    val columns: Int,
    val rows: Int,
    val exploreMode: Boolean,
    val buttons: List<DeckButton>,
    /** The profile list; empty unless sent. */
    val profiles: List<DeckProfileSummary> = emptyList(),
    /** Preset id of the press sound. */
    val clickSound: String = "click",
    /** Vibration strength. */
    val hapticStrength: String = "medium",
    /** How many cells to draw as live, clamped to columns * rows. */
    val unlockedKeys: Int = columns * rows,
    /** Click volume, 0..1. */
    val clickVolume: Float = 0.7f,
) {
    /**
     * Builds the object field by field and returns its string form, so the output carries every
     * key even when a field still holds its default.
     */
    fun toJson(): String = JSONObject().apply {
        put("profileId", profileId)
        put("profileName", profileName)
        put("pageId", pageId)
        put("pageIndex", pageIndex)
        put("pageCount", pageCount)
        put("columns", columns)
        put("rows", rows)
        put("exploreMode", exploreMode)
        // Each button is serialized by its own toJsonObject, in list order.
        put("buttons", JSONArray().also { arr -> buttons.forEach { arr.put(it.toJsonObject()) } })
        put(
            "profiles",
            JSONArray().also { arr ->
                profiles.forEach { p ->
                    arr.put(
                        JSONObject().apply {
                            put("id", p.id)
                            put("name", p.name)
                            // A missing icon hash is written as an explicit JSON null rather than
                            // leaving the key out.
                            put("iconHash", p.iconHash ?: JSONObject.NULL)
                        },
                    )
                }
            },
        )
        put("clickSound", clickSound)
        put("hapticStrength", hapticStrength)
        put("unlockedKeys", unlockedKeys)
        // The Float is widened to Double before it is stored.
        put("clickVolume", clickVolume.toDouble())
    }.toString()

    companion object {
        @Suppress("LongMethod")
        fun fromJson(json: String): DeckLayoutMessage? {
            // Text that does not parse as a JSON object yields null instead of an exception.
            val root = runCatching { JSONObject(json) }.getOrNull() ?: return null
            // A missing columns or rows reads as 0, which fails the 1..MAX_GRID check below, so a
            // message without a grid size is rejected; columns 13 is rejected the same way.
            val columns = root.optInt("columns", 0)
            val rows = root.optInt("rows", 0)
            if (columns !in 1..DeckProtocol.MAX_GRID || rows !in 1..DeckProtocol.MAX_GRID) return null
            // A missing buttons array is treated as an empty page, not an error.
            val arr = root.optJSONArray("buttons") ?: JSONArray()
            val buttons = ArrayList<DeckButton>(arr.length())
            for (i in 0 until arr.length()) {
                // A non-object entry rejects the entire message, unlike the profile loop below,
                // which skips bad entries.
                val item = arr.optJSONObject(i) ?: return null
                val id = item.optString("id")
                if (id.isEmpty()) return null
                val col = item.optInt("col", -1)
                val row = item.optInt("row", -1)
                // Missing coordinates read as -1 and fail here; in a 4-column grid col 3 is the
                // last valid column and col 4 rejects the message.
                if (col < 0 || col >= columns || row < 0 || row >= rows) return null
                val haptic = item.optString("haptic", "click")
                // An absent haptic defaults to "click"; any name outside DeckProtocol.HAPTICS
                // rejects the message.
                if (haptic !in DeckProtocol.HAPTICS) return null
                // An explicit null, an empty string or a hash failing isIconHash all give a button
                // with no icon; the button itself is kept.
                val iconHash =
                    if (item.isNull("iconHash")) {
                        null
                    } else {
                        val hash = item.optString("iconHash")
                        hash.takeIf { it.isNotEmpty() && DeckProtocol.isIconHash(it) }
                    }
                // labelColor must be exactly # plus six hex digits, otherwise it falls back to
                // white, while bg is only replaced when empty and is not format-checked.
                buttons.add(
                    DeckButton(
                        id = id,
                        col = col,
                        row = row,
                        label = item.optString("label", ""),
                        labelColor =
                            item.optString("labelColor", "#FFFFFF")
                                .takeIf { Regex("^#[0-9A-Fa-f]{6}$").matches(it) }
                                ?: "#FFFFFF",
                        bg = item.optString("bg", "#333333").ifEmpty { "#333333" },
                        iconHash = iconHash,
                        active = item.optBoolean("active", false),
                        repeat = item.optBoolean("repeat", false),
                        haptic = haptic,
                        anchor = item.optBoolean("anchor", false),
                        locked = item.optBoolean("locked", false),
                    ),
                )
            }
            // Profiles are optional, and an entry that is not an object or has an empty id is
            // skipped without failing the message.
            val profilesArr = root.optJSONArray("profiles")
            val profiles = ArrayList<DeckProfileSummary>()
            if (profilesArr != null) {
                for (i in 0 until profilesArr.length()) {
                    val p = profilesArr.optJSONObject(i) ?: continue
                    val id = p.optString("id")
                    if (id.isEmpty()) continue
                    // Una hash fuera de contrato se descarta en silencio — no tira la lista.
                    val hash = p.optString("iconHash", "").takeIf { it.isNotEmpty() && DeckProtocol.isIconHash(it) }
                    profiles.add(DeckProfileSummary(id, p.optString("name", ""), hash))
                }
            }
            // unlockedKeys defaults to the full grid and is clamped to 0..columns*rows, so a 4x3
            // grid turns 20 into 12 and -1 into 0. clickVolume 1.5 becomes 1.0. Empty clickSound
            // or hapticStrength fall back to their defaults and are not checked against any list.
            return DeckLayoutMessage(
                profileId = root.optString("profileId", ""),
                profileName = root.optString("profileName", ""),
                pageId = root.optString("pageId", ""),
                pageIndex = root.optInt("pageIndex", 0),
                pageCount = root.optInt("pageCount", 1),
                columns = columns,
                rows = rows,
                exploreMode = root.optBoolean("exploreMode", false),
                buttons = buttons,
                profiles = profiles,
                clickSound = root.optString("clickSound", "click").ifEmpty { "click" },
                hapticStrength = root.optString("hapticStrength", "medium").ifEmpty { "medium" },
                unlockedKeys = root.optInt("unlockedKeys", columns * rows).coerceIn(0, columns * rows),
                clickVolume = root.optDouble("clickVolume", 0.7).toFloat().coerceIn(0f, 1f),
            )
        }
    }
}
