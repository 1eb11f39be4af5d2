package net.obvolia.anydisplay

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.nsd.NsdManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.net.ServerSocket
import kotlin.math.ceil
import net.obvolia.anydisplay.nogms.R
import unnamed.Action
import unnamed.ActiveSession
import unnamed.AddressFormat
import unnamed.AnywhereConnectJob
import unnamed.Api33Helper
import unnamed.BannerCallback
import unnamed.BaseActivity
import unnamed.BlockedInstall
import unnamed.ClickDispatcher
import unnamed.ClickTask
import unnamed.ColorHelper
import unnamed.Compatibility
import unnamed.ConnectActivityTask
import unnamed.ConnectDevice
import unnamed.ConnectMode
import unnamed.ConnectState
import unnamed.ConnectionInfoCallback
import unnamed.ConnectionLoop
import unnamed.ConnectionType
import unnamed.ContextHelper
import unnamed.CoroutineScopeImpl
import unnamed.Coroutines
import unnamed.DeviceGroup
import unnamed.DeviceHub
import unnamed.DialogCloseListener
import unnamed.FlagHolder
import unnamed.FloatPair
import unnamed.HeartbeatTimer
import unnamed.HostInfo
import unnamed.LazyProvider
import unnamed.LinkState
import unnamed.MenuEntry
import unnamed.MenuRowBinding
import unnamed.MenuTarget
import unnamed.PermissionLauncher
import unnamed.RemoteConnectionsAdapter
import unnamed.RemoteEntry
import unnamed.ResultSink
import unnamed.RowRequirement
import unnamed.RowViews
import unnamed.ScreenBinding
import unnamed.SharedState
import unnamed.TabBinding
import unnamed.TaskHandle
import unnamed.UpdateCheckJob
import unnamed.ViewSink

class ConnectActivity : BaseActivity() {

    var awaitingPermission = false
    var serverSocket: ServerSocket? = null
    var serverJob: TaskHandle? = null
    var paused = false
    var pendingAction: Runnable? = null
    var busy = false
    var inputFlow: TaskHandle? = null
    var awaitingAuth = false
    var autoConnect = false
    var knownHosts: Set<*>? = null
    var activeSession: ActiveSession? = null
    var contentLoaded = false
    var checkingForUpdates = false
    var cachedRowWidth = 0
    var connectionLoop: ConnectionLoop? = null
    var cameraAdapter: RemoteConnectionsAdapter? = null
    lateinit var remoteAdapter: RemoteConnectionsAdapter
    var pendingJob: DeviceHub? = null
    var fetching = false
    var authEnabled = false
    var hasLanPeers = false
    var cameraView = false
    var cameraUnsupported = false
    var dialogController: MenuTarget? = null
    var initialized = false
    var hasEmptyHint = false
    var cachedTurnRequired: Boolean? = null
    var generation = 0L
    var connecting = false
    lateinit var binding: ScreenBinding
    var nsdManager: NsdManager? = null
    var discovering = false
    lateinit var wifiDirect: HeartbeatTimer
    var wifiDirectEnabled = false
    var connectionState = ConnectState.IDLE
    var linkState = LinkState.IDLE
    val pendingItems = ArrayList<Any?>()
    val handler: Handler
    val discoveredHosts: LinkedHashMap<String, DeviceGroup>
    val updateCheck: FlagHolder
    val coroutineScope: CoroutineScopeImpl
    val devices: ArrayList<ConnectDevice>
    val itemsByKey: LinkedHashMap<String, RemoteEntry>
    var mode: ConnectMode
    val cameraOption: LazyProvider
    val permissionLauncher: PermissionLauncher
    val lazyPanelC: LazyProvider
    val deviceCache: LinkedHashMap<String, String>
    val menuEntries: List<MenuEntry>
    val bannerCallback: BannerCallback

    companion object {
        var permissionRequested = false
        val DEFAULT_PROFILE = SharedState(11.toByte())
        val WINDOWS_NAMES: Set<String> = setOf("windows", "win", "win32", "win64", "windows_nt")
        val MAC_NAMES: Set<String> = setOf("macos", "mac", "darwin")

        @JvmStatic
        fun addDevice(
            map: LinkedHashMap<String, DeviceGroup>,
            activity: ConnectActivity,
            displayName: String,
            registryKey: String?,
            action: ConnectDevice,
        ) {
            val name = displayName.trim().ifEmpty { activity.getString(R.string.usb_direct_label) }
            val key = name.replace('\u00A0', ' ')
                .lowercase()
                .replace("\\s+".toRegex(), " ")
            // The first display name seen for a key is kept. Later names that normalize to the
            // same key only add their device to that group.
            val entry = map.getOrPut(key) { DeviceGroup(name, registryKey, ArrayList()) }
            // A later non-blank registry key replaces the stored one. A null or blank key never
            // clears it.
            if (!registryKey.isNullOrBlank()) entry.key = registryKey
            entry.items.add(action)
        }

        @JvmStatic
        fun setTabSelected(tab: TabBinding, color: Int, selected: Boolean) {
            (tab.root as LinearLayout).isSelected = selected
            val icon = tab.icon as ImageView
            // Unselected icons get the tint color at alpha 41 of 255, about 16%. Selected icons
            // draw in opaque white (-1).
            icon.backgroundTintList = ColorStateList.valueOf(if (selected) color else ColorHelper.withAlpha(color, 41))
            icon.imageTintList = ColorStateList.valueOf(if (selected) -1 else color)
            (tab.label as TextView).typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        @JvmStatic
        fun setEnabledRecursive(group: ViewGroup, enabled: Boolean) {
            // Disables every descendant but leaves the group's own enabled state unchanged.
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                child.isEnabled = enabled
                if (child is ViewGroup) {
                    setEnabledRecursive(child, enabled)
                }
            }
        }

        @JvmStatic
        fun bindMenuRow(row: MenuRowBinding, iconRes: Int, titleRes: Int, action: Action) {
            (row.icon as ImageView).setImageResource(iconRes)
            (row.title as TextView).setText(titleRes)
            (row.root as LinearLayout).setOnClickListener(ClickDispatcher(action, 3.toByte()))
        }

        // Bits 0x10, 0x20 and 0x40 of defaults select the default value of the destructive
        // style, the message text and the confirm action.
        @JvmStatic
        fun showNotice(
            activity: ConnectActivity,
            iconRes: Int,
            titleRes: Int,
            messageRes: Int,
            buttonRes: Int,
            message: SpannableStringBuilder?,
            action: Action?,
            defaults: Int,
        ) {
            // Destructive styling is on unless bit 0x10 is set.
            val destructive = (defaults and 0x10) == 0
            val text = if ((defaults and 0x20) != 0) null else message
            val onConfirm = if ((defaults and 0x40) != 0) null else action
            // Showing a dialog for a finishing or destroyed activity fails, so nothing is built in
            // that case.
            if (activity.isFinishing || activity.isDestroyed) return
            val view = activity.layoutInflater.inflate(R.layout.dialog_app_notice, null)
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            // A transparent window background lets the inflated layout's own background and
            // corners show.
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog.window?.let { window ->
                val width = activity.dpToPx(340)
                // The dialog is 340dp wide but never wider than the screen minus 56dp. On a 360dp
                // screen it gets 304dp.
                val maxWidth = activity.resources.displayMetrics.widthPixels - activity.dpToPx(56)
                window.setLayout(if (width > maxWidth) maxWidth else width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val icon = view.findViewById<ImageView>(R.id.noticeIcon)
            icon.setImageResource(iconRes)
            if (destructive) {
                icon.imageTintList = ColorStateList.valueOf(activity.getColor(R.color.connect_red))
            }
            view.findViewById<TextView>(R.id.noticeTitle).setText(titleRes)
            val messageView = view.findViewById<TextView>(R.id.noticeMessage)
            if (text != null) {
                messageView.text = text
                messageView.gravity = Gravity.START
                if (Build.VERSION.SDK_INT >= 33) {
                    Api33Helper.configure(messageView)
                }
            } else {
                messageView.setText(messageRes)
            }
            val primary = view.findViewById<TextView>(R.id.noticePrimary)
            if (destructive) {
                primary.setBackgroundResource(R.drawable.bg_app_notice_destructive)
            }
            primary.setText(buttonRes)
            primary.setOnClickListener(ClickTask(dialog, onConfirm, 6.toByte()))
            val cancel = view.findViewById<TextView>(R.id.noticeCancel)
            // Without a confirm action, the primary button is the only way to close the dialog.
            cancel.visibility = if (onConfirm == null) View.GONE else View.VISIBLE
            cancel.setOnClickListener(DialogCloseListener(dialog, 1.toByte()))
            dialog.show()
        }

        // Bit 8 of defaults selects the default text size of 14sp.
        @JvmStatic
        fun addHintText(activity: ConnectActivity, container: ViewSink, text: String, textSize: Float, defaults: Int): TextView {
            // Example: defaults = 8 gives 14sp whatever textSize was passed.
            val size = if ((defaults and 8) != 0) 14.0f else textSize
            val view = TextView(activity)
            view.text = text
            view.textSize = size
            view.setTextColor(Color.parseColor("#687887"))
            view.setLineSpacing(0.0f, 1.2f)
            container.add(view)
            return view
        }
    }

    fun refreshState() {
        // Pull-to-refresh is only available on the modes with ordinal 1 and 2.
        val wasReady = when (mode.ordinal) {
            1 -> cameraUnsupported || hasLanPeers
            2 -> cameraView
            else -> false
        }
        // The cached value is compared only while the mode is ready. A flip in camera readiness
        // clears the devices and entries built for the other kind of list.
        val turnChanged = wasReady && cachedTurnRequired != null &&
                cachedTurnRequired != isCameraReady()
        if (turnChanged) {
            devices.clear(); itemsByKey.clear(); remoteAdapter.notifyChanged()
            hasEmptyHint = false; cachedTurnRequired = null
        }
        // A full refresh runs when readiness changes from the last call, or after the lists were
        // cleared. Otherwise only the account state is updated.
        val refresh = wasReady != authEnabled || turnChanged
        // Stores this call's readiness so the next call can detect the change.
        authEnabled = wasReady

        binding.refreshLayout.isEnabled = wasReady
        if (wasReady) {
            if (refresh) refresh(true) else updateAccountState()
        } else {
            binding.refreshLayout.isRefreshing = false
            // Leaving the ready state cancels any fetch in progress and clears the fetching flag.
            pendingJob?.cancel(); pendingJob = null
            fetching = false
        }
        updateVisibility()
    }

    fun styleBadge(view: TextView, badgeTier: String?) {
        val colors = if (badgeTier == "trial") {
            val bg = Color.parseColor("#2934C759")
            val fg = Color.parseColor("#1E9E47")
            FloatPair(bg, fg)
        } else {
            val bg = getColor(R.color.connect_select)
            val fg = getColor(R.color.connect_text_secondary)
            FloatPair(bg, fg)
        }
        val bg = (colors.first as Number).toInt()
        val fg = (colors.second as Number).toInt()
        view.background = GradientDrawable().apply {
            // A radius far larger than any badge height gives a pill shape.
            cornerRadius = 999f
            setColor(bg)
        }
        view.setTextColor(fg)
    }

    fun layoutRowControls(row: RowViews, inline: Boolean) {
        val controls = row.controls
        val actionButton = row.actionButton
        val typeSelector = row.typeSelector
        val target: ViewGroup = if (inline) row.inlineContainer else row.root
        // A view that already has a parent cannot be added elsewhere. It is detached first and
        // moved only when it is not already in the target.
        if (controls.parent !== target) {
            (controls.parent as? ViewGroup)?.removeView(controls)
            target.addView(controls)
        }
        val height = resources.getDimensionPixelSize(R.dimen.connect_row_control_height)
        if (inline) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.marginStart = dpToPx(12)
            controls.layoutParams = params
            // Measured once, then reused for every row. Example: paddings 12+12, widest label 80.3
            // rounded up to 81, drawable padding 4, icon 16 and 4 extra give 129 px.
            var width = cachedRowWidth
            if (width <= 0) {
                // Wide enough for the longest connection type label plus the end icon.
                val widest = ConnectionType.values().maxOf { typeSelector.paint.measureText(getConnectionLabel(it)) }
                // Index 2 of the relative compound drawables is the end drawable.
                val endDrawable = typeSelector.compoundDrawablesRelative[2]
                val iconWidth = endDrawable?.intrinsicWidth ?: dpToPx(16)
                val textWidth = ceil(widest).toInt()
                width = typeSelector.paddingStart + textWidth + typeSelector.paddingEnd +
                        typeSelector.compoundDrawablePadding + iconWidth + dpToPx(4)
                cachedRowWidth = width
            }
            typeSelector.layoutParams = LinearLayout.LayoutParams(width, height)
            actionButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
            row.spacer.visibility = View.GONE
            return
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = dpToPx(12)
        params.gravity = Gravity.END
        controls.layoutParams = params
        // In the stacked layout, zero width with weight 1 splits the row equally between the two
        // controls.
        typeSelector.layoutParams = LinearLayout.LayoutParams(0, height, 1.0f)
        actionButton.layoutParams = LinearLayout.LayoutParams(0, height, 1.0f)
    }

    fun startDiscovery() {
        // Runs only when discovery is wanted and nothing is in flight. Registering the same
        // listener twice makes NsdManager throw.
        if (!discovering || connectionState != ConnectState.IDLE) return
        // Set before the call so that a re-entrant call returns early at the guard above.
        connectionState = ConnectState.STARTING
        runCatching {
            nsdManager?.discoverServices("_anydisplay._tcp", NsdManager.PROTOCOL_DNS_SD, bannerCallback)
        }.onFailure {
            connectionState = ConnectState.IDLE
            // Any queued retry is removed first, so at most one retry is ever pending.
            pendingAction?.let { handler.removeCallbacks(it) }
            pendingAction = ConnectActivityTask(this, 2.toByte())
            handler.postDelayed(pendingAction!!, 1000L)
        }
    }

    fun bindRowState(row: RowViews, requirement: RowRequirement?, visibleControl: TextView?, action: Action) {
        val moduleRequired = requirement == RowRequirement.MODULE_REQUIRED
        val notice = row.requirementRow
        val typeSelector = row.typeSelector
        val actionButton = row.actionButton
        val badge = row.licenseBadge
        // The requirement notice shows for both module and license requirements. The badge shows
        // only for license.
        notice.visibility =
            if (!moduleRequired && requirement != RowRequirement.LICENSE_REQUIRED) View.GONE else View.VISIBLE
        badge.visibility = if (requirement == RowRequirement.LICENSE_REQUIRED) View.VISIBLE else View.GONE
        // Always called with null here, so the badge uses the neutral colors.
        styleBadge(badge, null)
        actionButton.visibility = if (visibleControl === actionButton) View.VISIBLE else View.GONE
        typeSelector.visibility = if (visibleControl === typeSelector) View.VISIBLE else View.GONE
        row.spacer.visibility = if (visibleControl == null) View.VISIBLE else View.GONE
        // The whole control block is hidden only when a module is required and no control is
        // shown.
        if (moduleRequired && visibleControl == null) {
            row.controls.visibility = View.GONE
        }
        val connectButton = row.connectButton
        connectButton.visibility = if (moduleRequired) View.GONE else View.VISIBLE
        connectButton.setText(R.string.rc_row_connect)
        connectButton.setOnClickListener(ClickDispatcher(action, 2.toByte()))
    }

    /**
     * Camera readiness needs both camera mode and the camera view flag.
     */
    fun isCameraReady() = mode == ConnectMode.CAMERA && cameraView

    fun showUpdateCheck() {
        if (connectionLoop != null) return
        connectionLoop = ConnectionLoop.make(
            binding.rootFrame,
            R.string.checking_for_updates,
            -2,
        ).apply {
            view.findViewById<TextView>(R.id.snackbar_text).apply {
                gravity = Gravity.CENTER
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            show()
        }
    }

    fun maybeRefreshUpdates(force: Boolean) {
        val ctx = DEFAULT_PROFILE
        // Forcing, or a blocked install status, skips the time gate.
        val hadFlag = force || ctx.status is BlockedInstall
        val now = SystemClock.elapsedRealtime()
        if (!updateCheck.flag) {
            // Treated as an elapsedRealtime deadline, which is unaffected by wall-clock changes.
            // When it is null, only a forced or blocked-install call passes.
            val nextAllowedAt = updateCheck.value as Long?
            if (hadFlag || nextAllowedAt != null && now >= nextAllowedAt) {
                // Set before launching so that repeated calls do not start a second job.
                updateCheck.flag = true
                if (!checkingForUpdates || ctx.isActive()) {
                    checkingForUpdates = false
                    showUpdateCheck()
                }
                Coroutines.launch(coroutineScope, null, UpdateCheckJob(this, null, 0.toByte()), 3)
                return
            }
        }
    }

    /**
     * These branches assume the ConnectMode declaration order display, remote, camera, deck,
     * settings.
     */
    fun tabFor(tabMode: ConnectMode): TabBinding = when (tabMode.ordinal) {
        0 -> binding.displayTab
        1 -> binding.remoteTab
        2 -> binding.cameraTab
        3 -> binding.deckTab
        4 -> binding.settingsTab
        else -> throw NoWhenBranchMatchedException()
    }

    fun connectAnywhere(key: String) {
        // Only one anywhere connection may run at a time.
        if (connecting) return
        if (checkingForUpdates && !DEFAULT_PROFILE.isActive()) {
            // An unknown key is ignored without feedback.
            val entry = itemsByKey[key] ?: return
            if (!entry.online) {
                ConnectionLoop.make(
                    binding.rootFrame,
                    if (isCameraReady()) R.string.cv_offline_hint else R.string.rc_offline_hint,
                    -1,
                ).show()
                return
            }
            connecting = true
            binding.anywhereStatus.text = getString(R.string.rc_anywhere_connecting, entry.name)
            binding.anywhereStatus.visibility = View.VISIBLE
            val camera = isCameraReady()
            Coroutines.launch(ContextHelper.lifecycleScope(this), null, AnywhereConnectJob(this, entry, camera, null), 3)
        } else if (!checkingForUpdates) {
            showUpdateCheck()
        }
    }

    /**
     * Throws NoSuchElementException if no entry exists for the mode.
     */
    fun menuEntryFor(entryMode: ConnectMode): MenuEntry = menuEntries.first { it.mode == entryMode }

    fun openTarget(host: HostInfo, target: MenuTarget) {
        // Compatibility results 1 and 2 both need the module dialog, and 3 needs a host update.
        // Only 0 continues.
        when (Compatibility.check(target.mode, host.version, host.features).ordinal) {
            0 -> Unit
            1, 2 -> {
                showModuleRequiredDialog()
                return
            }
            3 -> {
                ConnectionLoop.make(binding.rootFrame, R.string.deck_host_update_required, -1).show()
                return
            }
            else -> throw NoWhenBranchMatchedException()
        }
        val targetMode = target.mode
        // Settings never starts a session.
        if (targetMode == ConnectMode.SETTINGS) return
        val variant = target.variant
        // Session type requested from the host for each mode ordinal.
        val session = when (targetMode.ordinal) {
            0 -> if (variant == "mirror") "mirror" else "extend"
            1 -> "remote"
            2 -> "webcam"
            3 -> "deck"
            4 -> "extend"
            else -> throw NoWhenBranchMatchedException()
        }
        if (session == "remote") {
            // For remote sessions, the host's joined address and port is remembered under its id.
            deviceCache[host.id] = AddressFormat.join(host.address, host.port)
        }
        requestConnection2(host.id, host.direct, host.paired, host.name, session)
    }

    fun startWifiDirect() {
        if (!wifiDirectEnabled) return
        val sdk = Build.VERSION.SDK_INT
        if (sdk < 33) {
            getString(R.string.wifi_direct_requires_android_13)
            return
        }
        if (!wifiDirect.isSupported()) {
            getString(R.string.wifi_direct_unsupported)
            return
        }
        val permission = if (sdk >= 33) {
            "android.permission.NEARBY_WIFI_DEVICES"
        } else {
            "android.permission.ACCESS_FINE_LOCATION"
        }
        // A nonzero result means the permission is not granted.
        if (ContextHelper.checkPermission(this, permission) != 0) {
            // The flag lives in the companion object, so the permission is requested at most once
            // per process, across activity instances.
            if (permissionRequested) {
                getString(R.string.wifi_direct_empty)
                return
            }
            permissionRequested = true
            permissionLauncher.launch(permission)
            return
        }
        // A missing manager or channel reports a null result to the same sink as a failed lookup.
        val sink = ResultSink(this, 2.toByte())
        val manager = wifiDirect.manager
        if (manager == null) {
            sink.onResult(null)
        } else {
            val channel = wifiDirect.channel
            if (channel == null) {
                sink.onResult(null)
            } else {
                manager.requestConnectionInfo(channel, ConnectionInfoCallback(sink, 1.toByte()))
            }
        }
        // Peer discovery starts whether or not connection info was requested.
        wifiDirect.startPeerDiscovery()
        wifiDirect.requestPeers()
    }
}
