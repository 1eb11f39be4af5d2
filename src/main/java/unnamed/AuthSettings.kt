package unnamed

import net.obvolia.anydisplay.protocol.LicenseModules
import org.json.JSONObject

/**
 * The account's licence as the licence server gives it (AuthManager.fetchAccount): whether a
 * licence is bound to the account, its plan, whether it is active, the ids of the account's
 * machines, and the modules it grants. LicenseModules.resolveAccount turns it into modules.
 */
class AuthSettings(
    val bound: Boolean,
    val plan: String?,
    val active: Boolean,
    val machines: Set<String>,
    val modules: Set<String>?,
) {
    companion object {
        /** Reads {bound, plan, active, machines: [{id}], entitlements}. */
        fun fromJson(json: JSONObject): AuthSettings {
            // Blank text or the literal text "null" means no plan.
            val plan = json.optString("plan").takeUnless { it.isBlank() || it == "null" }
            val machines = LinkedHashSet<String>()
            val list = json.optJSONArray("machines")
            // Entries that are not objects, or whose trimmed id is blank, are skipped.
            for (i in 0 until (list?.length() ?: 0)) {
                list!!.optJSONObject(i)?.optString("id")?.trim()?.ifBlank { null }?.let { machines.add(it) }
            }
            return AuthSettings(
                json.optBoolean("bound", false),
                plan,
                json.optBoolean("active", false),
                machines,
                LicenseModules.parse(json, "entitlements"),
            )
        }
    }
}
