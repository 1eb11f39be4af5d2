package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Handler
import android.os.Looper

/**
 * Wi-Fi Direct for the connect screen: the P2P manager and channel, the receiver for the P2P
 * broadcasts, peer discovery and joining a desktop's group. The desktop is the group owner and
 * publishes the app's vendor element; WifiPeerListListener lists the peers that carry it.
 * [context] is the ConnectActivity.
 */
class WifiDirectController(@JvmField val context: Context) {
    // Null on devices without Wi-Fi P2P; the channel is closed and cleared in onDestroy.
    @JvmField val manager: WifiP2pManager? = context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager?
    @JvmField var channel: WifiP2pManager.Channel? = manager?.initialize(context, Looper.getMainLooper(), null)
    @JvmField var registered = false
    @JvmField var discovering = false

    // A connect request is pending from WifiP2pManager.connect until the group forms or the
    // request is cancelled; retries and the timeout of an older request see a newer generation
    // and do nothing.
    @JvmField var connectPending = false
    @JvmField var connectGeneration = 0
    @JvmField val handler = Handler(Looper.getMainLooper())

    @JvmField
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                    // Turning P2P off ends any peer discovery.
                    val state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED)
                    if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED) discovering = false
                }
                WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> requestPeers()
                WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                    @Suppress("DEPRECATION")
                    val info = intent.getParcelableExtra<WifiP2pInfo>(WifiP2pManager.EXTRA_WIFI_P2P_INFO)
                    if (info != null && info.groupFormed) connectPending = false
                    // A formed group is probed and listed (and a pending connect finished) by
                    // ConnectionInfoHandler kind 0.
                    val m = manager ?: return
                    val ch = channel ?: return
                    m.requestConnectionInfo(ch, ConnectionInfoHandler(this@WifiDirectController, 0.toByte()))
                }
            }
        }
    }

    fun isSupported(): Boolean =
        manager != null && channel != null &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)

    fun discoverPeers() {
        val m = manager ?: return
        val ch = channel ?: return
        discovering = true
        m.discoverPeers(ch, NoOpP2pActionListener())
    }

    fun startPeerDiscovery() = discoverPeers()

    fun requestPeers() {
        val m = manager ?: return
        val ch = channel ?: return
        m.requestPeers(ch, WifiPeerListListener(this))
    }

    fun removeGroup() {
        val m = manager ?: return
        val ch = channel ?: return
        m.removeGroup(ch, NoOpP2pActionListener())
    }

    /** Drops a pending connect with its retries and timeout. */
    fun reset() {
        connectGeneration++
        connectPending = false
        handler.removeCallbacksAndMessages(null)
    }

    /** Asks to join [device]'s group; the desktop stays group owner. */
    fun connect(manager: WifiP2pManager, channel: WifiP2pManager.Channel, device: WifiP2pDevice) {
        val config = WifiP2pConfig()
        config.deviceAddress = device.deviceAddress
        config.wps.setup = WpsInfo.PBC
        config.groupOwnerIntent = 0
        val generation = ++connectGeneration
        connectPending = true
        manager.connect(channel, config, ConnectListener(generation, 1, this, config, channel, manager))
        handler.postDelayed(CancelConnectTask(generation, this, manager, channel), CONNECT_TIMEOUT_MS)
    }

    companion object {
        const val CONNECT_ATTEMPTS = 3
        const val RETRY_DELAY_MS = 1000L
        const val CONNECT_TIMEOUT_MS = 30000L

        // The desktop's vendor element holds this marker, then the plan byte (0 free, 1 pro,
        // 2 premium, 3 basic), the account flag, the tag length and the tag (its machine id).
        @JvmField val INFO_MARKER = "AnyDisplay".toByteArray(Charsets.US_ASCII)
        @JvmField val FILTER_MARKER = INFO_MARKER

        /** Index of the first occurrence of [marker] in [bytes], or -1. */
        @JvmStatic
        fun indexOf(bytes: ByteArray, marker: ByteArray): Int {
            for (start in 0..bytes.size - marker.size) {
                var i = 0
                while (i < marker.size && bytes[start + i] == marker[i]) i++
                if (i == marker.size) return start
            }
            return -1
        }

        /**
         * Connection info for a chosen Wi-Fi Direct route: with a group already formed the owner
         * is probed and the pending connect finished; otherwise the phone joins [device].
         */
        @JvmStatic
        fun onConnectionInfo(
            controller: WifiDirectController,
            manager: WifiP2pManager,
            channel: WifiP2pManager.Channel,
            device: WifiP2pDevice,
            info: WifiP2pInfo?,
        ) {
            if (info != null && info.groupFormed) {
                ConnectionInfoHandler(controller, 0.toByte()).onConnectionInfoAvailable(info)
                return
            }
            controller.connect(manager, channel, device)
        }
    }
}
