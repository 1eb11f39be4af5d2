/*
 * Probes the Wi-Fi Direct group owner at groupName on the IO dispatcher, using a probe mode chosen
 * by kind, then updates the activity's host list and connection state. Kind 0 only drops the group
 * when the answer is missing or comes from another account. Kind 1 records orientation support. On
 * a same-account answer it replaces the host's list entry, makes that entry the connector task and
 * opens the target through any pending dialog controller. Any other kind adds the host only while
 * discovery is active. Each removal path clears connectorTask and removes the Wi-Fi Direct group.
 */
package unnamed

import android.util.Log
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.LicenseModules

internal suspend fun ConnectActivity.probeWifiDirectGroup(kind: Byte, activity: ConnectActivity, groupName: String) {
    // Kind 0 uses probe mode 1 and never adds the host, so a same-account answer leaves all state
    // unchanged.
    if (kind.toInt() == 0) {
        // Probe the group owner and drop the group when it gives no valid answer.
        val isEncrypted = withContext(Dispatchers.IO) {
            activity.probeOwner(groupName, 1)
        }
        val connected = isEncrypted != null && activity.isSameAccount(isEncrypted)
        if (isEncrypted == null || !connected) {
            activity.connectorTask = null
            activity.wifiDirect.removeGroup()
        }
    } else if (kind.toInt() != 1) {
        // The group becomes the current entry only while discovery is still active.
        val latestSnapshot = activity.wifiDirectHosts
        val isEncrypted = withContext(Dispatchers.IO) {
            activity.probeOwner(groupName, 4)
        }
        val connected = isEncrypted != null && activity.isSameAccount(isEncrypted)
        // A valid answer that arrives after discovery stopped reaches the else branch, where
        // nothing is removed or added.
        if (isEncrypted != null && connected && activity.discovering) {
            activity.hostSupportsOrientation[groupName] = isEncrypted.supportsOrientation
            activity.connectorTask = ServerInfo(
                isEncrypted.name, groupName, isEncrypted.platform, null, isEncrypted.tier,
                isEncrypted.modules, isEncrypted.supportsDeck, isEncrypted.machineId, 0,
            )
            // An entry is dropped if its host matches or its non-null machine id matches. For
            // example, an entry at another address with machineId M is replaced when the answer
            // carries M.
            latestSnapshot.removeAll { it.host == groupName || (isEncrypted.machineId != null && it.machineId == isEncrypted.machineId) }
            // connectorTask was assigned just above, and the same entry goes into the list.
            latestSnapshot.add(activity.connectorTask!!)
            activity.localDeviceAdapter.notifyDataSetChanged()
            activity.rebuildLocalDevices()
        } else {
            if (isEncrypted == null || !connected) {
                Log.w("ConnectActivity", "Stale Wi-Fi Direct group at $groupName (no probe answer); removing")
                activity.connectorTask = null
                activity.wifiDirect.removeGroup()
            }
        }
    } else {
        val groups = activity.wifiDirectHosts
        val latestSnapshot = activity.hostSupportsOrientation
        val isEncrypted = withContext(Dispatchers.IO) {
            activity.probeOwner(groupName, 3)
        }
        // A missing answer stores false, overwriting any earlier true value for this host.
        latestSnapshot[groupName] = isEncrypted != null && isEncrypted.supportsOrientation
        if (isEncrypted != null) {
            val name = isEncrypted.name
            // An owner from a different account is handled like a missing answer, with the same
            // short snackbar.
            if (!activity.isSameAccount(isEncrypted)) {
                activity.connectorTask = null
                activity.wifiDirect.removeGroup()
                Snackbar.make(activity.binding.rootFrame, R.string.wifi_direct_empty, Snackbar.LENGTH_SHORT).show()
            } else {
                val device = activity.dialogController
                // The pending dialog controller is taken and cleared, so this path uses it at most
                // once.
                activity.dialogController = null
                device?.menu
                latestSnapshot[groupName] = isEncrypted.supportsOrientation
                val entry = ServerInfo(
                    name, groupName, isEncrypted.platform, null,
                    isEncrypted.tier, isEncrypted.modules, isEncrypted.supportsDeck, isEncrypted.machineId, 0,
                )
                // Only the host address is matched here, unlike the discovery branch, which also
                // matches the machine id.
                groups.removeAll { it.host == entry.host }
                groups.add(entry)
                activity.connectorTask = entry
                activity.rebuildLocalDevices()
                // The target opens only if a controller was pending. HostInfo passes hasModules()
                // for both flags and the transport label "wifi-direct".
                if (device != null) {
                    activity.openTarget(
                        HostInfo(
                            groupName,
                            isEncrypted.hasModules(),
                            isEncrypted.hasModules(),
                            "wifi-direct",
                            false,
                            LicenseModules.resolve(isEncrypted.tier, isEncrypted.modules),
                            name,
                            isEncrypted.platform,
                            isEncrypted.supportsDeck,
                        ),
                        device,
                    )
                }
            }
        } else {
            Log.w("ConnectActivity", "Wi-Fi Direct owner $groupName did not answer the probe; removing stale group")
            activity.connectorTask = null
            activity.wifiDirect.removeGroup()
            Snackbar.make(activity.binding.rootFrame, R.string.wifi_direct_empty, Snackbar.LENGTH_SHORT).show()
        }
    }
}
