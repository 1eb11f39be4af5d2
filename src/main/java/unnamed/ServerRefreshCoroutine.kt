/*
 * While the scope stays active, this probes the USB host about once a second and copies the answer
 * into the activity's USB fields. It refreshes the device lists only when a compared field
 * changed. On every second pass it also probes each peer in activity.deviceList and removes a peer
 * whose answer fails the same-account check. Probes run on the IO dispatcher. The list edits and
 * adapter calls happen back in the caller's context.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.protocol.LicenseModules

class ServerRefreshCoroutine(private val activity: ConnectActivity) {
    suspend fun run(scope: CoroutineScope) {
        // Same list as activity.deviceList; removals below change it.
        val cur = activity.deviceList
        var tick = 0
        while (scope.isActive) {
            // The probe result may be null, and applyProbe treats null as a lost connection.
            val usb = withContext(Dispatchers.IO) { ConnectActivity.probeUsbHost(activity.usbHost) }
            applyProbe(usb)
            tick++
            // Known peers are re-checked on every second pass, over a copy of the list
            if (tick >= 2) {
                tick = 0
                for (i in cur.toList()) {
                    val probeResult = withContext(Dispatchers.IO) { ConnectActivity.probeUsbHost(i.host) }
                    removePeer(probeResult, i, cur)
                }
            }
            delay(1000)
        }
    }

    private fun applyProbe(probe: UsbProbeResult?) {
        // A probe failing isSameAccount counts as no probe.
        val allowed = probe?.takeIf { activity.isSameAccount(it) }
        if (allowed != null) {
            val m = allowed.modules
            val t = allowed.tier
            val d = allowed.supportsDeck
            val s = allowed.platform
            val v = allowed.name
            // This is computed before the fields are overwritten, so it compares old values with
            // the new answer. For example, if only the host name differs, changed is true. Both
            // usbIsPro and usbIsAdFree are checked against the same hasModules() value.
            val changed = !(activity.usbConnected && activity.usbIsPro == allowed.hasModules() && activity.usbIsAdFree == allowed.hasModules() &&
                activity.usbHostName == v && activity.usbPlatform == s && activity.usbSupportsDeck == d &&
                activity.usbModules == LicenseModules.resolve(t, m))
            activity.usbConnected = true
            activity.usbModules = LicenseModules.resolve(t, m)
            activity.usbSupportsDeck = d
            // The orientation support flag and usbHostId are written on every pass but are left
            // out of the changed check, so they alone never trigger a refresh.
            activity.hostSupportsOrientation[activity.usbHost] = allowed.supportsOrientation
            activity.usbIsPro = allowed.hasModules()
            activity.usbIsAdFree = allowed.hasModules()
            activity.usbHostName = v
            activity.usbHostId = allowed.machineId
            activity.usbPlatform = s
            if (changed) {
                refreshAdapters()
            }
        } else if (activity.usbConnected) {
            activity.usbConnected = false
            activity.usbIsPro = false
            activity.usbIsAdFree = false
            activity.usbModules = null
            activity.usbHostName = null
            activity.usbHostId = null
            activity.usbPlatform = null
            activity.usbSupportsDeck = false
            refreshAdapters()
        }
    }

    private fun removePeer(probeResult: UsbProbeResult?, i: ServerInfo, cur: kotlin.collections.MutableList<ServerInfo>) {
        // No answer keeps the peer; only a proof failing isSameAccount removes it.
        val proof = probeResult ?: return
        if (activity.isSameAccount(proof)) return
        // A peer matches by host or by name, so the entry removed can differ from i if another
        // entry shares its name.
        val idx = cur.indexOfFirst { it.host == i.host || it.name == i.name }
        if (idx >= 0) {
            cur.removeAt(idx)
            // This must use the same index that was just removed, so the adapter stays in step
            // with the list.
            activity.serverAdapter.notifyItemRemoved(idx)
            activity.localDeviceAdapter.notifyDataSetChanged()
            activity.rebuildLocalDevices()
        }
    }

    private fun refreshAdapters() {
        activity.serverAdapter.notifyDataSetChanged()
        activity.localDeviceAdapter.notifyDataSetChanged()
        activity.rebuildLocalDevices()
    }
}
