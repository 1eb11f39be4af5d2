package net.obvolia.anydisplay

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.wifi.p2p.WifiP2pDevice
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AccountIdentity
import net.obvolia.anydisplay.protocol.LicenseModules
import net.obvolia.anydisplay.protocol.LicenseTier
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter

import org.json.JSONObject

import unnamed.AccountInfo
import unnamed.ActivityConnectBinding
import unnamed.AuthManager
import unnamed.BaseActivity
import unnamed.ConnectMode
import unnamed.ConnectState
import unnamed.ConnectionController
import unnamed.DiscoveredHost
import unnamed.DiscoveryWatcher
import unnamed.HostAnnouncement
import unnamed.HostInfo
import unnamed.LaunchGate
import unnamed.LocalDevice
import unnamed.LocalDeviceAdapter
import unnamed.NetworkMonitor
import unnamed.PairingSession
import unnamed.PermissionLauncher
import unnamed.TransportKind
import unnamed.TransportSlot
import unnamed.TransportTask

class ConnectActivity : BaseActivity() {

    companion object {
        /** Holds back launching a host screen while it reports a launch as blocked. */
        val launchGate = LaunchGate(11.toByte())

        /** Operating-system names a host may report for Windows. */
        val WINDOWS_OS_NAMES = setOf("windows", "win", "win32", "win64", "windows_nt")
    }

    lateinit var localDeviceAdapter: LocalDeviceAdapter
    var usbIsPro = false
    var usbIsAdFree = false
    var usbConnected = false
    var usbModules: Set<String>? = null
    var usbHostName: String? = null
    var usbPlatform: String? = null
    var usbHostId: String? = null
    var usbAccountLinked = false
    lateinit var authManager: AuthManager
    var account: AccountInfo? = null

    /** The last layout applied by [updateCardLayout]; true when the cards sit side by side. */
    var lastWideLayout: Boolean? = null
    var isForeground = false
    var connectionController: ConnectionController? = null
    var discoveryWatcher: DiscoveryWatcher? = null
    var usbTask: TransportTask? = null
    var wifiTask: TransportTask? = null
    var wifiDirectTask: TransportTask? = null
    var networkMonitor: NetworkMonitor? = null
    var devicesLoaded = false
    var sidebarVisible = false
    var accountLoading = false
    lateinit var binding: ActivityConnectBinding
    var pairingSession: PairingSession? = null
    var state = ConnectState.IDLE
    val wifiHosts = ArrayList<DiscoveredHost>()
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var accountMachineIds: Set<String> = emptySet()
    val permissionLauncher = PermissionLauncher(this)
    val deviceRows = ArrayList<Any>()
    var selectedMode: ConnectMode? = null
    val wifiDirectHosts = ArrayList<DiscoveredHost>()
    val wifiDirectDevices = LinkedHashMap<String, WifiP2pDevice>()
    val localDevices = ArrayList<LocalDevice>()

    /** Joined form of [localDevices], compared to skip redundant adapter refreshes. */
    var localDevicesSignature: String? = null
    val hostSupportsOrientation = LinkedHashMap<String, Boolean>()
    val hostDisplayModeKeys = LinkedHashMap<String, String>()

    /**
     * Answers one connect request read from [socket]. Only a request from a host
     * signed in to the same account is accepted; the reply is a single JSON line.
     */
    suspend fun handleConnectRequest(socket: Socket) {
        socket.use {
            socket.soTimeout = 2000
            val line = runCatching {
                BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8), 8192).readLine()
            }.getOrNull()
            val request = runCatching { JSONObject(line ?: "") }.getOrNull()
            val machineId = request?.optString("mid")?.trim() ?: ""
            val accountId = request?.optString("aid")?.trim() ?: ""
            val accountSubject = request?.optString("asub")?.trim() ?: ""
            val host = request?.optString("host")?.trim() ?: ""
            val login = request?.optInt("login")?.toString()
            val allowed = SameAccountWifiFilter.allows(
                machineId,
                login,
                accountMachineIds,
                accountId,
                AccountIdentity.emailHash(authManager.email()),
                accountSubject,
                authManager.accountSubject()
            )
            val mode = request?.optString("mode")
                ?.takeIf { it in setOf("extend", "mirror", "webcam", "deck") }
                ?: "extend"
            val tier = request?.optString("tier")?.trim()?.lowercase(Locale.ROOT)
                ?.takeIf { LicenseTier.normalize(it) != null }
            val licensed = LicenseModules.resolve(tier, LicenseModules.parse(request, "modules")) != null
            val response = JSONObject()
            if (request?.optString("type") != "connect-request" || host.isEmpty() || !allowed) {
                response.put("ok", false).put("reason", "same-account-required")
            } else {
                response.put("ok", true)
                withContext(Dispatchers.Main) {
                    launchHost(host, licensed, licensed, null, true, mode)
                }
            }
            runCatching {
                BufferedWriter(OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8), 8192).use { writer ->
                    writer.write(response.toString())
                    writer.newLine()
                }
            }
        }
    }

    fun isSameAccount(host: HostAnnouncement): Boolean =
        SameAccountWifiFilter.allows(
            host.machineId,
            if (host.loggedIn) "1" else "0",
            accountMachineIds,
            host.accountId,
            AccountIdentity.emailHash(authManager.email()),
            host.accountSubject,
            authManager.accountSubject()
        )

    /** The language code of the web pages matching the device locale, "en" when there is none. */
    fun siteLanguage(): String {
        val locale = resources.configuration.locales.get(0) ?: return "en"
        return when (val language = locale.language) {
            "de", "es", "fr", "it", "ja", "ko" -> language
            "pt" -> "pt-BR"
            "zh" ->
                if (locale.script == "Hant" ||
                    (locale.script.isEmpty() && locale.country in setOf("TW", "HK", "MO"))
                ) "zh-TW" else "zh-CN"
            else -> "en"
        }
    }

    fun launchHost(
        host: String,
        isPro: Boolean,
        isAdFree: Boolean,
        transport: String?,
        accountLinked: Boolean,
        mode: String
    ) {
        if (!accountLinked && !isPro && !isAdFree) {
            scope.launch { verifyHostLicense(host, transport, mode) }
            return
        }
        if (!isPro && !isAdFree) {
            showUpgradePrompt()
            return
        }
        val isDeck = mode == "deck"
        val foreground = isForeground
        val gate = launchGate
        if (isDeck) {
            if (foreground && !gate.isLaunchBlocked()) {
                if (!isPro && !isAdFree) {
                    showUpgradePrompt()
                    return
                }
                val intent = Intent(this, DeckActivity::class.java)
                intent.putExtra("extra_host", host)
                intent.putExtra("extra_is_pro", isPro)
                intent.putExtra("extra_is_ad_free", isAdFree)
                if (transport != null) {
                    intent.putExtra("extra_transport", transport)
                }
                startActivity(intent)
                return
            }
        } else if (foreground && !gate.isLaunchBlocked()) {
            val intent = Intent(this, DisplayActivity::class.java)
            intent.putExtra("extra_host", host)
            intent.putExtra("extra_is_pro", isPro)
            intent.putExtra("extra_is_ad_free", isAdFree)
            if (transport != null) {
                intent.putExtra("extra_transport", transport)
            }
            intent.putExtra("extra_mode", mode)
            intent.putExtra("extra_host_supports_orientation", hostSupportsOrientation[host] == true)
            if (mode == "remote") {
                val displayModeKey = hostDisplayModeKeys[host]
                if (displayModeKey != null) {
                    intent.putExtra("extra_display_mode_key", displayModeKey)
                }
                intent.putExtra(
                    "extra_remote_privacy",
                    if (displayModeKey != null && !displayModeKey.isBlank())
                        getSharedPreferences("remote_display_mode", 0).getBoolean(displayModeKey, true)
                    else true
                )
            }
            startActivity(intent)
        }
    }

    /** Places the two cards side by side in remote mode when the content is at least 900dp wide. */
    fun updateCardLayout() {
        if (!this::binding.isInitialized) return
        val density = resources.displayMetrics.density
        val contentWidthDp = if (binding.connectContent.width > 0) {
            binding.connectContent.width / density
        } else {
            resources.configuration.screenWidthDp -
                (if (sidebarVisible) resources.getDimension(R.dimen.connect_sidebar_width) / density else 0.0f) -
                resources.getDimension(R.dimen.connect_content_side) * 2.0f / density
        }
        val wide = sidebarVisible && selectedMode == ConnectMode.REMOTE && contentWidthDp >= 900.0f
        if (wide == lastWideLayout) return
        lastWideLayout = wide
        val gap = resources.getDimensionPixelSize(R.dimen.connect_card_gap)
        binding.cardContainer.orientation = if (wide) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        val leadingParams: ViewGroup.MarginLayoutParams =
            if (wide) LinearLayout.LayoutParams(0, -1, 1.0f) else LinearLayout.LayoutParams(-1, -2)
        if (wide) {
            leadingParams.marginEnd = gap
        }
        binding.leadingCard.layoutParams = leadingParams
        val trailingParams =
            if (wide) LinearLayout.LayoutParams(0, -1, 1.0f) else LinearLayout.LayoutParams(-1, -2)
        if (!wide) {
            trailingParams.topMargin = if (sidebarVisible) gap else 0
        }
        binding.trailingCard.layoutParams = trailingParams
    }

    fun transportLabel(kind: TransportKind): String = when (kind) {
        TransportKind.USB -> getString(R.string.usb_direct_label)
        TransportKind.WIFI -> getString(R.string.wifi_label)
        TransportKind.WIFI_DIRECT -> getString(R.string.wifi_direct_label)
    }

    fun openDownloadPage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/download")))
        } catch (e: ActivityNotFoundException) {
            Log.w("ExternalUrlLauncher", "No activity can open external URL", e)
            Toast.makeText(this, R.string.no_app_for_link, Toast.LENGTH_SHORT).show()
        }
    }

    fun openWifiHelpPage() {
        val url = "https://vendor.example/" + (if (siteLanguage() != "ko") "en" else "ko") +
            "/android-tablet-not-detected-wifi"
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("ExternalUrlLauncher", "No activity can open external URL", e)
            Toast.makeText(this, R.string.no_app_for_link, Toast.LENGTH_SHORT).show()
        }
    }

    fun refreshAccountState() {
        if (!authManager.isSignedIn()) {
            account = null
            accountMachineIds = emptySet()
            return
        }
        accountLoading = true
        lifecycleScope.launch { loadAccount() }
    }

    /**
     * Merges the USB, Wi-Fi and Wi-Fi Direct hosts into one row per device, each
     * with a slot for every transport, and refreshes the list when it changed.
     */
    fun rebuildLocalDevices() {
        val entries = LinkedHashMap<String, LocalDevice>()
        if (usbConnected) {
            val name = usbHostName
            val info = HostInfo(
                "127.0.0.1", usbIsPro, usbIsAdFree, null, usbAccountLinked, usbModules, name, usbPlatform
            )
            addDeviceEntry(entries, this, name ?: "", usbHostId, TransportSlot(TransportKind.USB, info))
        }
        for (host in wifiHosts) {
            val info = HostInfo(
                host.address, host.isLicensed(), host.isLicensed(), null, host.accountLinked,
                LicenseModules.resolve(host.tier, host.modules), host.name, host.platform
            )
            addDeviceEntry(entries, this, host.name, host.deviceId, TransportSlot(TransportKind.WIFI, info))
        }
        for (host in wifiDirectHosts) {
            val info = HostInfo(
                host.address, host.isLicensed(), host.isLicensed(), "wifi-direct", host.accountLinked,
                LicenseModules.resolve(host.tier, host.modules), host.name, host.platform
            )
            val device = wifiDirectDevices[host.address]
            addDeviceEntry(
                entries, this, host.name, host.deviceId,
                TransportSlot(TransportKind.WIFI_DIRECT, info, device)
            )
        }
        val devices = entries.values.map { device ->
            val slotsByKind = device.slots.associateBy { it.kind }
            val slots = TransportKind.entries.map { kind -> slotsByKind[kind] ?: TransportSlot(kind) }
            LocalDevice(device.name, device.deviceId, ArrayList(slots))
        }
        val signature = devices.joinToString("|") { it.toString() }
        if (signature != localDevicesSignature) {
            localDevicesSignature = signature
            localDevices.clear()
            localDevices.addAll(devices)
            localDeviceAdapter.notifyDataSetChanged()
        }
        refreshDeviceSections()
    }
}
