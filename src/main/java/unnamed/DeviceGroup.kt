package unnamed

/**
 * One desktop in the local list: the routes found over USB, Wi-Fi and Wi-Fi Direct that share a
 * display name, with the machine id when one of them reported it.
 */
data class DeviceGroup(
    @JvmField val name: String,
    @JvmField var key: String?,
    @JvmField val items: ArrayList<LocalRoute>,
)
