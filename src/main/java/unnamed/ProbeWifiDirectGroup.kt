package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.LicenseModules

/**
 * kind 0 checks an existing group, 1 finishes a pending connect, and any other value refreshes the
 * listed group.
 */
internal suspend fun ConnectActivity.probeWifiDirectGroup(kind: Byte, activity: ConnectActivity, groupName: String) {
    if (kind.toInt() == 0) {
        // Probe the group owner and drop the group when it gives no valid answer.
        val isEncrypted = withContext(Dispatchers.IO) {
            activity.probeOwner(groupName, 1)
        }
        val connected = isEncrypted != null && activity.isValidProbe(isEncrypted)
        if (isEncrypted == null || !connected) {
            activity.directEntry = null
            activity.wifiDirect.removeGroup()
        }
    } else if (kind.toInt() != 1) {
        // The group becomes the current entry only while discovery is still active.
        val latestSnapshot = activity.directEntries
        val isEncrypted = withContext(Dispatchers.IO) {
            activity.probeOwner(groupName, 4)
        }
        val connected = isEncrypted != null && activity.isValidProbe(isEncrypted)
        // A valid answer after discovery stopped changes nothing and keeps the group.
        if (isEncrypted != null && connected && activity.discoveryActive) {
            activity.trustedByHost[groupName] = isEncrypted.trusted
            activity.directEntry = ListEntry(
                isEncrypted.name, groupName, isEncrypted.deviceId, null, isEncrypted.license,
                isEncrypted.modules, isEncrypted.secure, isEncrypted.displayId,
            )
            // Matching entries are removed before the add, so the group is listed once.
            latestSnapshot.removeAll(ProbeFilter(isEncrypted, groupName, 3))
            latestSnapshot.add(activity.directEntry!!)
            activity.directAdapter.refresh()
            activity.refreshDirectList()
        } else {
            // The group is removed only when the probe failed, not when discovery merely stopped.
            if (isEncrypted == null || !connected) {
                Log.w("ConnectActivity", "Stale Wi-Fi Direct group at $groupName (no probe answer); removing")
                activity.directEntry = null
                activity.wifiDirect.removeGroup()
            }
        }
    } else {
        val groups = activity.directEntries
        val latestSnapshot = activity.trustedByHost
        val isEncrypted = withContext(Dispatchers.IO) {
            activity.probeOwner(groupName, 3)
        }
        // Written before validation, so a missing answer records the host as untrusted even though
        // no entry is added.
        latestSnapshot[groupName] = isEncrypted != null && isEncrypted.trusted
        if (isEncrypted != null) {
            val name = isEncrypted.name
            if (!activity.isValidProbe(isEncrypted)) {
                activity.directEntry = null
                activity.wifiDirect.removeGroup()
                activity.getString(R.string.wifi_direct_empty)
            } else {
                val device = activity.pendingConnect
                // Cleared here, so a later probe finds null and will not start the same connect
                // again.
                activity.pendingConnect = null
                device?.address
                latestSnapshot[groupName] = isEncrypted.trusted
                val entry = ListEntry(
                    name, groupName, isEncrypted.deviceId, null,
                    isEncrypted.license, isEncrypted.modules, isEncrypted.secure, isEncrypted.displayId,
                )
                groups.removeAll(BackgroundJob(entry, 1))
                groups.add(entry)
                activity.directEntry = entry
                activity.refreshDirectList()
                // Without a pending device the group is only listed, not connected.
                if (device != null) {
                    activity.connect(
                        ProbeRequest(
                            groupName,
                            isEncrypted.isVerified(),
                            isEncrypted.isVerified(),
                            "wifi-direct",
                            isEncrypted.secure,
                            LicenseModules.resolve(isEncrypted.license, isEncrypted.modules),
                            name,
                            isEncrypted.displayId,
                        ),
                        device,
                    )
                }
            }
        } else {
            Log.w("ConnectActivity", "Wi-Fi Direct owner $groupName did not answer the probe; removing stale group")
            activity.directEntry = null
            activity.wifiDirect.removeGroup()
            activity.getString(R.string.wifi_direct_empty)
        }
    }
}
