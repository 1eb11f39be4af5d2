/*
 * Rebuilds the activity's Wi-Fi Direct peer lists from a scan result. Only API 33+ peers whose
 * vendor elements contain the filter marker pass, sorted by name and then by address. Each peer's
 * info block gives an account tag and flag that SameAccountWifiFilter must allow. Each accepted
 * device is stored by address and gets a ServerInfo entry with its tier label. The connector
 * task's entry then replaces any entry with the same host, and the adapter and local device list
 * are refreshed.
 */
package unnamed

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter

class WifiPeerListListener(
    val scanner: WifiDirectController,
) : WifiP2pManager.PeerListListener {

    override fun onPeersAvailable(devices: WifiP2pDeviceList) {
        val infoMarker = WifiDirectController.INFO_MARKER

        // Only peers that advertise the app's vendor element are listed.
        val nearby = devices.deviceList
            .filter { device ->
                if (Build.VERSION.SDK_INT >= 33) {
                    // Each buffer is read through duplicate() so the element's own position is
                    // left as it was; remaining() sizes the copy.
                    device.vendorElements.any { element ->
                        val bytes = ByteArray(element.getBytes().remaining()).also { element.getBytes().duplicate().get(it) }
                        WifiDirectController.indexOf(bytes, WifiDirectController.FILTER_MARKER) >= 0
                    }
                } else false
            }
            .sortedWith(compareBy<WifiP2pDevice>({ it.deviceName }, { it.deviceAddress }))
        val activity = scanner.context as ConnectActivity
        val hostStatus = activity.wifiDirectDevices
        val cameraDevices = activity.wifiDirectHosts
        // Both collections are emptied first, so peers missing from this scan drop out of the
        // lists.
        hostStatus.clear()
        cameraDevices.clear()
        for (device in nearby) {
            // Reading the lateinit property fails early when Wi-Fi Direct isn't set up.
            activity.wifiDirect
            val support = if (Build.VERSION.SDK_INT >= 33) {
                // The first element that has the marker, a non-zero length that fits and non-blank
                // text wins. Any other element gives null and the search moves on.
                device.vendorElements.firstNotNullOfOrNull { element ->
                    val remaining = element.getBytes().remaining()
                    val bytes = ByteArray(remaining).also { element.getBytes().duplicate().get(it) }
                    val index = WifiDirectController.indexOf(bytes, infoMarker)
                    if (index < 0) return@firstNotNullOfOrNull null
                    // After the marker: tier byte, account flag, text length, text.
                    var pos = index + infoMarker.size
                    // A missing flag byte counts as false; the tier byte at pos is read separately
                    // below.
                    val flag = bytes.getOrNull(pos + 1) == 1.toByte()
                    val length = (bytes.getOrNull(pos + 2) ?: return@firstNotNullOfOrNull null).toInt() and 0xff
                    pos += 3
                    if (length == 0) return@firstNotNullOfOrNull null
                    // Example: marker at index 4, size 3, gives pos 7. The length byte at 9 says
                    // 5, so the text runs from 10 up to 15, which must not pass remaining.
                    val end = length + pos
                    if (end > remaining) return@firstNotNullOfOrNull null
                    val text = String(bytes.copyOfRange(pos, end), Charsets.UTF_8).trim()
                    if (text.isEmpty()) null else ParsedInfo(text, flag)
                }
            } else null
            if (support == null ||
                !SameAccountWifiFilter.allows(support.accountTag, if (support.accountFlag) "1" else "0", activity.accountMachineIds)
            ) {
                continue
            }
            // Keyed by address, so a duplicate address overwrites the earlier device.
            hostStatus[device.deviceAddress] = device
            activity.wifiDirect
            // The tier is read from the first element that carries the marker.
            var planName: Plan? = null
            if (Build.VERSION.SDK_INT >= 33) {
                for (element in device.vendorElements) {
                    val bytes = ByteArray(element.getBytes().remaining()).also { element.getBytes().duplicate().get(it) }
                    val index = WifiDirectController.indexOf(bytes, infoMarker)
                    if (index < 0) continue
                    // This takes the first element with the marker, even if that element's text
                    // block was rejected above; an unknown or missing byte gives no tier.
                    planName = when (bytes.getOrNull(index + infoMarker.size)?.toInt()) {
                        0 -> Plan.FREE
                        1 -> Plan.PRO
                        2 -> Plan.PREMIUM
                        3 -> Plan.BASIC
                        else -> null
                    }
                    break
                }
            }
            // Blank device names are shown as "Windows PC".
            val name = device.deviceName.let { n -> if (n.isBlank()) "Windows PC" else n }
            cameraDevices.add(
                ServerInfo(
                    name, device.deviceAddress,
                    null, activity.getString(R.string.connection_wifi_direct),
                    planName?.let { p ->
                        when (p) {
                            // FREE gets no label, the same as an unknown tier.
                            Plan.PRO -> "pro"
                            Plan.PREMIUM -> "premium"
                            Plan.BASIC -> "basic"
                            else -> null
                        }
                    },
                    null, false, support.accountTag,
                    200,
                )
            )
        }
        // The active connector's entry replaces any scanned entry with the same host and moves to
        // the end.
        activity.connectorTask?.let { current ->
            cameraDevices.removeAll { it.host == current.host }
            cameraDevices.add(current)
        }
        // Runs even when no peer passed, so the UI shows the emptied lists.
        activity.localDeviceAdapter.notifyDataSetChanged()
        activity.rebuildLocalDevices()
    }
}
