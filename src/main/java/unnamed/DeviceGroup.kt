package unnamed

/**
 * One desktop in the local list: the hosts found over USB, Wi-Fi and Wi-Fi Direct that share a
 * display name, with the machine id when one of them reported it.
 */
data class DeviceGroup(
    @JvmField val name: String,
    @JvmField var id: String?,
    @JvmField val devices: ArrayList<TransportSlot>,
)
