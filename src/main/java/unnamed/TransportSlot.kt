package unnamed

import android.net.wifi.p2p.WifiP2pDevice

/**
 * One transport of a device row. [info] is null while the host is not reachable that way;
 * [device] is the Wi-Fi Direct peer behind a Wi-Fi Direct slot.
 */
data class TransportSlot @JvmOverloads constructor(
    @JvmField val kind: TransportKind,
    @JvmField val info: HostInfo? = null,
    @JvmField val device: WifiP2pDevice? = null,
)
