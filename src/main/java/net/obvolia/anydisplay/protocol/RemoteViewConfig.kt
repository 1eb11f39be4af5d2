/*
 * Parses the host's displays array into a RemoteViewConfig. Entries that are not objects, or whose
 * ids are blank, are skipped. Null comes back when the input is null, the array is missing, or no
 * entry survives.
 */
package net.obvolia.anydisplay.protocol

import org.json.JSONObject

data class RemoteViewConfig(
    val displays: List<RemoteDisplayInfo>,
) {
    companion object {
        fun fromJson(json: JSONObject?): RemoteViewConfig? {
            if (json == null) {
                return null
            }

            val displaysJson = json.optJSONArray("displays") ?: return null
            // An array holding only unusable entries yields null rather than an empty config.
            val displays = buildList {
                for (index in 0 until displaysJson.length()) {
                    val displayJson = displaysJson.optJSONObject(index) ?: continue
                    // The id is cut to 128 characters before the blank check; a missing id reads
                    // as empty and is skipped.
                    val id = displayJson.optString("id").take(128)
                    if (id.isBlank()) {
                        continue
                    }
                    // The name prefers label, then name, then a 1-based fallback that counts
                    // skipped entries too, e.g. the third entry gets "Display 3"; it is cut to 80
                    // characters.
                    add(
                        RemoteDisplayInfo(
                            id = id,
                            name = displayJson.optString("label", displayJson.optString("name", "Display ${index + 1}")).take(80),
                            width = displayJson.optInt("width", 0),
                            height = displayJson.optInt("height", 0),
                            primary = displayJson.optBoolean("primary", false),
                        )
                    )
                }
            }.takeIf { it.isNotEmpty() } ?: return null

            return RemoteViewConfig(displays)
        }
    }
}
