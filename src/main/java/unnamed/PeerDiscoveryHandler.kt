/*
 * Turns a Wi-Fi Direct peer list into the activity's host entries. Peers that carry the app's
 * vendor marker are kept and sorted by name, then address. Each one with a visibility tag that
 * passes the same-account filter is stored in pendingMap and added to eventQueue with its plan.
 * The connected session's entry is kept, and both lists are redrawn.
 */
package unnamed

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter

class PeerDiscoveryHandler(
    val owner: ConnectContext,
) : WifiP2pManager.PeerListListener {
    override fun onPeersAvailable(peers: WifiP2pDeviceList) {
        // Below API 33 the check short-circuits, so no peer is listed.
        val anyDisplayPeers = peers.deviceList
            .filter { peer ->
                // Only peers whose vendor elements carry the app's marker are listed.
                Build.VERSION.SDK_INT >= 33 && peer.vendorElements.any { element ->
                    val bytes = ByteArray(element.bytes.remaining())
                    // duplicate() copies the bytes without moving the element buffer's own
                    // position, so the same data can be read again.
                    element.bytes.duplicate().get(bytes)
                    ConnectContext.indexOf(bytes, ConnectContext.VENDOR_MARKER) >= 0
                }
            }
            .sortedWith(compareBy<WifiP2pDevice>({ it.deviceName }, { it.deviceAddress }))
        (owner.listener.activityRef as ConnectActivity).apply {
            // Both collections are cleared first, so each callback replaces the previous results
            // rather than adding to them.
            pendingMap.clear()
            eventQueue.clear()
            anyDisplayPeers.forEach { peer ->
                val tag = wifiDirect.deviceVisibilityTag(peer)
                if (tag == null ||
                    !SameAccountWifiFilter.allows(tag.tag, if (tag.flag) "1" else "0", allowedAccounts)
                ) {
                    // Skip hosts without a tag or whose tag doesn't pass the same-account filter.
                    return@forEach
                }
                pendingMap[peer.deviceAddress] = peer
                val plan = wifiDirect.deviceHostPlan(peer)
                val planKey = when (plan) {
                    HostPlan.PREMIUM -> "premium"
                    HostPlan.PRO -> "pro"
                    HostPlan.BASIC -> "basic"
                    else -> null
                }
                eventQueue.add(
                    ServerInfo(
                        peer.deviceName.ifBlank { "Windows PC" },
                        peer.deviceAddress,
                        null,
                        getString(R.string.connection_wifi_direct),
                        planKey,
                        null,
                        false,
                        tag.tag,
                        200,
                    ),
                )
            }
            // The current session replaces any discovered entry with its address and goes last, so
            // it stays listed even when it is absent from this scan.
            connectSession?.let { session ->
                eventQueue.removeAll { it.address == session.address }
                eventQueue += session
            }
            directAdapter.refresh()
            rebuildDeviceList()
        }
    }
}
