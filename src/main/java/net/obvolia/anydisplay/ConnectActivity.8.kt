package net.obvolia.anydisplay

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.PopupWindow
import java.net.ServerSocket
import java.net.URI
import net.obvolia.anydisplay.nogms.R
import unnamed.ActivityClickAction
import unnamed.ActivityScope
import unnamed.AuthManager
import unnamed.AuthResultListener
import unnamed.BaseActivity
import unnamed.BlockedInstall
import unnamed.CapturerObserverWrapper
import unnamed.CodecNames
import unnamed.ConnectActivityTask
import unnamed.ConnectBinding
import unnamed.ConnectCallback
import unnamed.ConnectMode
import unnamed.ConnectRoutine
import unnamed.ConnectedState
import unnamed.ConnectionInfoRelay
import unnamed.Coroutines
import unnamed.DeviceListAdapter
import unnamed.DialogBuilder
import unnamed.DialogButtonAction
import unnamed.DialogParams
import unnamed.IdleState
import unnamed.LifecycleState
import unnamed.LocalDeviceAdapter
import unnamed.MessageDialog
import unnamed.PeerRecord
import unnamed.PendingRequest
import unnamed.PermissionUtils
import unnamed.ProfileStore
import unnamed.ReleaseCancelListener
import unnamed.ReleaseDialogAction
import unnamed.UpdateDialogDismissListener
import unnamed.UpdateStatus
import unnamed.ViewStyleUtils
import unnamed.WifiDirectController
import unnamed.WorkerJob

class ConnectActivity : BaseActivity() {

    lateinit var localDeviceAdapter: LocalDeviceAdapter
    var serverSocket: ServerSocket? = null
    var serverJob: WorkerJob? = null
    var popupWindow: PopupWindow? = null
    var pendingAction: Runnable? = null
    var inputFlow: WorkerJob? = null
    var bottomSheet: MessageDialog? = null
    var accountHelper: UpdateStatus? = null
    lateinit var authManager: AuthManager
    var pendingProfile: ProfileStore? = null
    var ignoreToggleChange = false
    lateinit var serverAdapter: DeviceListAdapter
    var remoteAdapter: DeviceListAdapter? = null
    var pendingJob: PendingRequest? = null
    var contentLoaded = false
    var cameraView = false
    var cameraUnsupported = false
    var progressDialog: Dialog? = null
    var connecting2 = false
    lateinit var binding: ConnectBinding
    lateinit var wifiDirect: WifiDirectController
    val activeKeys = ArrayList<Any>()
    val handler: Handler
    val coroutineScope: ActivityScope
    lateinit var mode: ConnectMode

    /**
     * Both onStop and onDestroy run this teardown; each step null-checks or swallows errors, so
     * running it twice is harmless.
     */
    override fun onDestroy() {
        pendingJob?.cancel()
        pendingJob = null
        contentLoaded = false
        bottomSheet?.dismiss()
        progressDialog?.dismiss()
        progressDialog = null
        authManager.release()
        super<BaseActivity>.onDestroy()
        unregisterService()
        // Closing the socket before cancelling serverJob unblocks any accept() waiting on it,
        // which then throws SocketException.
        try {
            serverSocket?.close()
        } catch (ignored: Throwable) {
        }
        serverSocket = null
        serverJob?.let { ViewStyleUtils.cancelJob(it) }
        serverJob = null
        val wifi = wifiDirect
        // unregisterReceiver throws if the receiver isn't registered; the flag is cleared here so
        // the next onResume registers it again.
        if (wifi.registered) {
            try {
                wifi.context.unregisterReceiver(wifi.receiver)
            } catch (ignored: Throwable) {
            }
            wifi.reset()
            wifi.discovering = false
            wifi.registered = false
        }
        wifi.channel?.close()
        wifi.channel = null
        CodecNames.cancelScope(coroutineScope)
    }

    override fun onNewIntent(intent: Intent) {
        super<BaseActivity>.onNewIntent(intent)
        // setIntent makes later getIntent() calls see this intent rather than the one that first
        // started the activity.
        setIntent(intent)
        desktopRequestFrom(intent)?.let { request ->
            pendingProfile = request
            if (authManager.isSignedIn()) refreshAccount()
        }
    }

    override fun onPause() {
        super<BaseActivity>.onPause()
        stopDiscovery()
        val wifi = wifiDirect
        val manager = wifi.manager
        if (manager != null) {
            val channel = wifi.channel
            if (channel != null) {
                manager.stopPeerDiscovery(channel, null)
            }
        }
        // Peer discovery and the input coroutine stop while paused; onResume starts them again.
        inputFlow?.let { ViewStyleUtils.cancelJob(it) }
        inputFlow = null
    }

    override fun onResume() {
        super<BaseActivity>.onResume()
        startDiscovery3()
        connecting2 = false
        updateAuthUi()
        if (authManager.isSignedIn()) {
            val callback = ConnectCallback(this, 4)
            if (!authManager.isSignedIn()) {
                IllegalStateException("not_signed_in")
                runOnUiThread(ConnectActivityTask(this, 0))
            } else {
                authManager.client.fetch(authManager.account, AuthResultListener(authManager, callback))
            }
        }

        activeKeys.clear()
        serverAdapter.notifyChanged()
        refreshDevices()
        startDiscovery2()

        val wifi = wifiDirect
        val receiver = wifi.receiver
        // The registered flag stops the same receiver from being registered twice across repeated
        // resumes.
        if (!wifi.registered && wifi.isSupported()) {
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.p2p.STATE_CHANGED")
            filter.addAction("android.net.wifi.p2p.PEERS_CHANGED")
            filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")
            filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED")
            val context = wifi.context
            // RECEIVER_NOT_EXPORTED only exists from API 33; older versions use the overload
            // without flags.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            wifi.registered = true
        }
        if (wifiDirect.isSupported()) {
            // A missing manager or channel still calls the callback with null, so it runs on every
            // path.
            val connectionCallback = ConnectCallback(this, 3)
            val manager = wifiDirect.manager
            if (manager == null) {
                connectionCallback.onResult(null)
            } else {
                val channel = wifiDirect.channel
                if (channel == null) {
                    connectionCallback.onResult(null)
                } else {
                    manager.requestConnectionInfo(channel, ConnectionInfoRelay(connectionCallback, 1))
                }
            }
        }
        // NEARBY_WIFI_DEVICES only exists from API 33, and a result of 0 is PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 33) {
            if (wifiDirect.isSupported() &&
                PermissionUtils.checkPermission(this, "android.permission.NEARBY_WIFI_DEVICES") == 0
            ) {
                wifiDirect.discoverPeers()
            }
        }
        startWifiDirect()

        // Any previous collector is cancelled first, so only one inputFlow job runs at a time.
        inputFlow?.let { ViewStyleUtils.cancelJob(it) }
        inputFlow = Coroutines.launch(coroutineScope, null, ConnectRoutine(this, null), 3)

        if (!authManager.isSignedIn()) refresh(true)
        maybeRefreshUpdates(false)
        // Posted rather than called, so the task runs after onResume has returned.
        handler.post(ConnectActivityTask(this, 3))
        flushPendingConnection()
    }

    override fun onStop() {
        pendingJob?.cancel()
        pendingJob = null
        contentLoaded = false
        unregisterService()
        try {
            serverSocket?.close()
        } catch (ignored: Throwable) {
        }
        serverSocket = null
        serverJob?.let { ViewStyleUtils.cancelJob(it) }
        serverJob = null
        super<BaseActivity>.onStop()
    }

    fun scheduleRetry() {
        // Removing the earlier callback keeps at most one retry pending; each call pushes it back
        // to 10 s from now.
        pendingAction?.let { handler.removeCallbacks(it) }
        pendingAction = ConnectActivityTask(this, 1).also {
            handler.postDelayed(it, 10000L)
        }
    }

    fun setMenu(selected: ConnectMode, persist: Boolean) {
        // Returns before the layout is bound; mode and prefs stay unchanged in that case.
        if (!::binding.isInitialized) return
        mode = selected
        if (persist) getPrefs().edit().putString("menu", selected.id).apply()
        val row = findModeConfig(selected)
        // Assigned only when different, so a selection that is already showing is not applied
        // again.
        if (binding.bottomNavigation.selectedItemId != row.navItemId) {
            binding.bottomNavigation.selectedItemId = row.navItemId
        }
        updateSegmentTitles()
        binding.heroImage.visibility = if (selected == ConnectMode.REMOTE) View.VISIBLE else View.GONE
        binding.filterToggle.visibility =
            if (selected == ConnectMode.DISPLAY) View.VISIBLE else View.GONE
        binding.modeToggle.visibility =
            if (selected == ConnectMode.CAMERA && !cameraUnsupported) View.VISIBLE else View.GONE
        updateColumnLayout()
        popupWindow?.dismiss()
        refreshState()
        localDeviceAdapter.notifyChanged()
        remoteAdapter?.notifyChanged()
        binding.scrollContainer.scrollTo(0, 0)
    }

    fun setCameraView(value: Boolean, persist: Boolean, updateList: Boolean) {
        // Written before the equality check, so the preference is saved even when the value is
        // unchanged.
        if (persist) getPrefs().edit().putBoolean("camera_view", value).apply()
        if (value == cameraView) return
        cameraView = value
        val buttonId =
            if (value) R.id.buttonSegmentCameraView else R.id.buttonSegmentCameraShare
        if (binding.modeToggle.checkedButtonId != buttonId) {
            // Raised only while the button is checked in code, so the toggle listener can tell
            // this apart from a user tap.
            ignoreToggleChange = true
            binding.modeToggle.setButtonChecked(buttonId, true)
            ignoreToggleChange = false
        }
        if (updateList) {
            updateSegmentTitles()
            remoteAdapter?.notifyChanged()
            refreshState()
            binding.scrollContainer.scrollTo(0, 0)
        }
    }

    fun showUpdateDialog(release: PeerRecord) {
        val dialog = DialogBuilder(this)
        val params = dialog.params as DialogParams
        val required = release.required
        params.title = params.context.getText(
            if (required) {
                R.string.direct_update_required_title
            } else {
                R.string.direct_update_title
            }
        )
        params.message = getString(
            if (required) {
                R.string.direct_update_required_message
            } else {
                R.string.direct_update_message
            },
            release.version
        )
        dialog.setPositiveButton(R.string.download_update, ReleaseDialogAction(release, this, 0))
        // A required update gets no cancel button, no cancel listener and can't be cancelled, so
        // the dialog can't be dismissed without downloading.
        if (!required) {
            dialog.setNegativeButton(android.R.string.cancel, DialogButtonAction(release, 0))
            params.onCancelListener = ReleaseCancelListener(release)
        }
        params.cancelable = !required
        dialog.create().apply {
            setOnDismissListener(UpdateDialogDismissListener(this@ConnectActivity, this, 0))
            show()
            // Replaced after show(), because the button only exists once the dialog is shown;
            // clicks then go to ActivityClickAction.
            if (required) {
                controller.positiveButton.setOnClickListener(ActivityClickAction(this@ConnectActivity, release, 4))
            }
            // Kept so a later refresh or onDestroy can dismiss this dialog.
            bottomSheet = this
        }
    }

    fun refreshUpdateDialog() {
        // Falls back to the inner PeerRecord wrapped as IdleState when the coordinator has no
        // status.
        val updateState: UpdateStatus? = updateCoordinator.value as UpdateStatus?
            ?: ((updateCoordinator.inner as CapturerObserverWrapper).value as PeerRecord?)?.let { IdleState(it) }
        // A different status closes the old dialog, so the new one can replace it.
        if (accountHelper != updateState) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        val current = bottomSheet
        // Shows nothing when there is no status, a dialog is already visible, or the activity is
        // not resumed or is finishing.
        if (updateState == null || (current != null && current.isShowing) ||
            lifecycleRegistry.state < LifecycleState.RESUMED || isFinishing
        ) return
        accountHelper = updateState
        when (updateState) {
            is ConnectedState -> showUpdateDialog(updateState.release)
            is BlockedInstall -> {
                // Only an HTTPS link to the Play Store is offered as a store button.
                val storeUrl = runCatching {
                    val uri = URI(updateState.link.trim())
                    if (uri.scheme == "https" && uri.host == "play.google.com") uri.toString() else null
                }.getOrNull()
                val dialog = DialogBuilder(this)
                val params = dialog.params as DialogParams
                params.title = params.context.getText(R.string.direct_update_required_title)
                params.message = params.context.getText(
                    R.string.direct_update_temporarily_unavailable
                )
                dialog.setPositiveButton(R.string.retry, DialogButtonAction(this, 1))
                if (storeUrl != null) {
                    params.neutralButtonText = params.context.getText(R.string.direct_update_open_store)
                    // The neutral listener is attached after show() below, because the button is
                    // only available then.
                    params.neutralButtonListener = null
                }
                // With no cancel path, the dialog only closes through Retry or the store button.
                params.cancelable = false
                dialog.create().apply {
                    setOnDismissListener(UpdateDialogDismissListener(this@ConnectActivity, this, 1))
                    show()
                    if (storeUrl != null) {
                        controller.neutralButton.setOnClickListener(
                            ActivityClickAction(this@ConnectActivity, storeUrl, 5)
                        )
                    }
                    bottomSheet = this
                }
            }

            is IdleState -> updateState.release?.let(::showUpdateDialog)
        }
    }

    companion object {
        /**
         * Held in the companion object, so every instance of this activity shares the same
         * coordinator.
         */
        @JvmField
        val updateCoordinator = CapturerObserverWrapper(11)

        @JvmField
        val macOsNames: Set<String> = setOf("macos", "mac", "darwin")
    }

}
