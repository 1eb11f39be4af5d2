package unnamed

import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager

/**
 * Outcome of one WifiP2pManager.connect call. A failure is tried again (ConnectAttempt) after a
 * short delay, up to WifiDirectController.CONNECT_ATTEMPTS tries, while the request is still the
 * current one; success needs nothing here, the connection broadcast carries on.
 */
class ConnectListener(
    @JvmField val networkId: Int,
    @JvmField val attempt: Int,
    @JvmField val owner: WifiDirectController,
    @JvmField val config: WifiP2pConfig,
    @JvmField val channel: WifiP2pManager.Channel,
    @JvmField val manager: WifiP2pManager,
) : WifiP2pManager.ActionListener {
    override fun onSuccess() {
    }

    override fun onFailure(reason: Int) {
        if (networkId != owner.connectGeneration || !owner.connectPending) return
        if (attempt < WifiDirectController.CONNECT_ATTEMPTS) {
            owner.handler.postDelayed(
                ConnectAttempt(networkId, attempt, owner, config, channel, manager),
                WifiDirectController.RETRY_DELAY_MS,
            )
        } else {
            owner.connectPending = false
        }
    }
}
