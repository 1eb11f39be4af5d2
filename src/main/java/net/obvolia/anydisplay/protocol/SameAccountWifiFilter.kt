/*
 * Decides whether a device passes, but only when flag is exactly "1". Account ids decide when both
 * are non-blank, the Wi-Fi identifiers decide when either is non-blank, and otherwise the trimmed
 * device id must be in knownIds.
 */
package net.obvolia.anydisplay.protocol

object SameAccountWifiFilter {
    fun allows(
        deviceId: String?,
        flag: String?,
        knownIds: Set<String>,
        ssid: String? = null,
        bssid: String? = null,
        hostAccount: String? = null,
        clientAccount: String? = null,
    ): Boolean {
        val normalizedDeviceId = deviceId.orEmpty().trim()
        if (flag != "1") return false
        // Accounts compare trimmed and case-insensitively, e.g. " Abc" matches "abc".
        val hostSystemAccountId = hostAccount.orEmpty().trim().lowercase()
        val clientSystemAccountId = clientAccount.orEmpty().trim().lowercase()
        // When both account ids are present, they alone decide the result.
        if (hostSystemAccountId.isNotEmpty() && clientSystemAccountId.isNotEmpty()) {
            return hostSystemAccountId == clientSystemAccountId
        }

        val wifiIds = ssid.orEmpty().trim() to bssid.orEmpty().trim()
        if (wifiIds.first.isNotEmpty() || wifiIds.second.isNotEmpty()) {
            return wifiIds.first.isNotEmpty() &&
                wifiIds.second.isNotEmpty() &&
                wifiIds.first == wifiIds.second
        }

        // Reached only without usable account or Wi-Fi data; a blank id never passes.
        return normalizedDeviceId.isNotEmpty() && normalizedDeviceId in knownIds
    }
}
