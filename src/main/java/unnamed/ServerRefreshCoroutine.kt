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
        // Same list as activity.peers; removals below change it.
        val cur = activity.peers
        var tick = 0
        while (scope.isActive) {
            // Only the probe runs on IO; state and adapters are updated on the caller's context.
            val usb = withContext(Dispatchers.IO) { activity.probeUsb() }
            applyProbe(usb)
            tick++
            // Known peers are re-checked on every second pass, over a copy of the list
            if (tick >= 2) {
                tick = 0
                for (i in cur.toList()) {
                    val wproof = withContext(Dispatchers.IO) { activity.wProof(i) }
                    removePeer(wproof, i, cur)
                }
            }
            delay(1000)
        }
    }

    private fun applyProbe(probe: UsbProbeResult?) {
        // A probe failing isAllowedPeer counts as no probe.
        val allowed = probe?.takeIf { activity.isAllowedPeer(it) }
        if (allowed != null) {
            val m = allowed.modules
            val t = allowed.tier
            val d = allowed.supportsDeck
            val s = allowed.platform
            val v = allowed.name
            // Compared before the fields are overwritten, so adapters refresh only on change;
            // orientation support and machineId are not compared.
            val changed = !(activity.usbConnected && activity.nsdRegistered == allowed.hasModules && activity.isLoading == allowed.hasModules &&
                activity.lastSessionId == v && activity.lastSignInMessage == s && activity.isLoading2 == d &&
                activity.usbModules == LicenseModules.resolve(t, m))
            activity.usbConnected = true
            activity.usbModules = LicenseModules.resolve(t, m)
            activity.isLoading2 = d
            activity.hostSupportsOrientation["127.0.0.1"] = allowed.supportsOrientation
            activity.nsdRegistered = allowed.hasModules
            activity.isLoading = allowed.hasModules
            activity.lastSessionId = v
            activity.pendingAuthToken = allowed.machineId
            activity.lastSignInMessage = s
            if (changed) {
                refreshAdapters()
            }
        } else if (activity.usbConnected) {
            activity.usbConnected = false
            activity.nsdRegistered = false
            activity.isLoading = false
            activity.usbModules = null
            activity.lastSessionId = null
            activity.pendingAuthToken = null
            activity.lastSignInMessage = null
            activity.isLoading2 = false
            refreshAdapters()
        }
    }

    private fun removePeer(wproof: UsbProbeResult?, i: ServerInfo, cur: kotlin.collections.MutableList<ServerInfo>) {
        // No answer keeps the peer; only a proof failing isAllowedPeer removes it.
        val proof = wproof ?: return
        if (activity.isAllowedPeer(proof)) return
        // Looked up in the live list, as earlier removals shift positions; only the first host or
        // name match goes.
        val idx = cur.indexOfFirst { it.host == i.host || it.name == i.name }
        if (idx >= 0) {
            cur.removeAt(idx)
            activity.serverAdapter.notifyItemRemoved(idx)
            activity.directAdapter.notifyDataSetChanged()
            activity.rebuildDeviceList()
        }
    }

    private fun refreshAdapters() {
        activity.serverAdapter.notifyDataSetChanged()
        activity.directAdapter.notifyDataSetChanged()
        activity.rebuildDeviceList()
    }
}
