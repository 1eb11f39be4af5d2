/*
 * Calls the relay device endpoints as this client. One call removes this device's own entry. The
 * other parses the device list into RemoteDevice values, dropping malformed items and this device
 * itself.
 */
package unnamed

suspend fun RelayApiClient.deleteDevice() {
    val path = "/v1/devices/$deviceId?product=anydisplay"
    sendRequest(path, "DELETE", null)
}

suspend fun RelayApiClient.listDevices(): List<RemoteDevice> {
    val body = executeCall("/v1/devices?product=anydisplay", "GET", null)
    // A missing or non-array "devices" field gives an empty list rather than an error.
    val devices = body.optJSONArray("devices") ?: return emptyList()
    val result = ArrayList<RemoteDevice>()

    for (i in 0 until devices.length()) {
        val item = devices.optJSONObject(i) ?: continue
        val id = item.optString("id")
        // Items without a usable id are skipped.
        if (id.isBlank()) {
            continue
        }
        val capabilitiesJson = item.optJSONArray("capabilities")
        // A missing or blank name falls back to the id.
        val name = item.optString("name", id).let { name ->
            name.isBlank().let { if (it) id else name }
        }
        val platform = item.optString("platform", "unknown")
        // A device with no "online" field counts as online.
        val online = if (item.has("online")) item.optBoolean("online", true) else true
        val capabilities = if (capabilitiesJson == null) {
            emptyList()
        } else {
            val list = ArrayList<String>()
            for (index in 0 until capabilitiesJson.length()) {
                // Blank capability strings are dropped.
                val value = capabilitiesJson.optString(index).let {
                    if (it.isBlank()) null else it
                }
                if (value != null) {
                    list.add(value)
                }
            }
            list
        }

        val device = RemoteDevice(id, name, platform, online, capabilities)
        // Skip this device's own entry
        if (device.deviceId == deviceId) {
            continue
        }
        result.add(device)
    }

    return result
}
