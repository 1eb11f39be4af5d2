package net.obvolia.anydisplay

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.LicenseModules
import unnamed.AudioFormat
import unnamed.AuthManager
import unnamed.AuthSettings
import unnamed.BaseActivity
import unnamed.ClickListenerByCode
import unnamed.CodecNames
import unnamed.ConnState
import unnamed.ConnectActivityDummy
import unnamed.ConnectMode
import unnamed.ConnectScreenState
import unnamed.ConnectState
import unnamed.ConnectionLoop
import unnamed.ConnectionParams
import unnamed.DeviceGroup
import unnamed.LazyProvider
import unnamed.MenuTarget
import unnamed.ModeConfig
import unnamed.PanelLayout
import unnamed.RemoteConnectionsAdapter
import unnamed.ScreenBinding

class ConnectActivity : BaseActivity() {
    private lateinit var binding: ScreenBinding
    private lateinit var authManager: AuthManager
    private val devices = ArrayList<Any>()
    private val itemsByKey = ArrayList<DeviceGroup>()
    private var panelLayout: PanelLayout? = null
    private var connectionLoop: ConnectionLoop? = null
    private var serverAdapter: RemoteConnectionsAdapter? = null
    private var account: AuthSettings? = null
    private var cachedLicense: Boolean? = null
    private var connectionState: ConnectState = ConnectState.IDLE
    private var progressDialog: Dialog? = null
    private var paused = false
    private var pendingAction: Runnable? = null
    private var cameraShareActive = false
    private var authEnabled = false
    private var checkingForUpdates = false
    private var hasEmptyHint = false
    private var isLoadingAccount = false
    private var fetching = false
    private var nearbyActive = false
    private var connecting2 = false
    private var discovering = false
    private var hasLanPeers = false
    private var cameraView = false
    private var cameraUnsupported = false
    private var dialogController: MenuTarget? = null
    private var controller: ConnectScreenState? = null
    private var awaitingPermission = false

    
    private lateinit var menuEntries: List<ModeConfig>
    private lateinit var lazyPanelC: LazyProvider<Any>
    private lateinit var deferredProvider: LazyProvider<Any>
    private lateinit var mode: ConnectMode

    private fun updateVisibility() {
        // Safe to call before setup. It does nothing until both binding and controller exist.
        if (!::binding.isInitialized || controller == null) return
        val showSettings = mode == ConnectMode.SETTINGS
        val showMain = mode == ConnectMode.REMOTE
        val showCamera = mode == ConnectMode.CAMERA && cameraView

        binding.pageThreeLayout.visibility = if (showSettings) View.VISIBLE else View.GONE
        binding.cardLayout.visibility = if (authEnabled) View.VISIBLE else View.GONE
        binding.headerLayout.visibility = if (showMain) View.VISIBLE else View.GONE
        binding.pageOneLayout.visibility = if (showCamera) View.VISIBLE else View.GONE
        updateCameraViews()

        // Scan card visibility depends on the mode's position in ConnectMode.
        val hideScan = when (mode.ordinal) {
            2 -> cameraView
            4 -> true
            // For this ordinal, the scan card is hidden only when camera is supported and LAN
            // peers are present.
            1 -> !cameraUnsupported && hasLanPeers
            else -> false
        }
        binding.pageFourLayout.visibility = if (hideScan) View.GONE else View.VISIBLE

        binding.summaryThirteen.setText(if (showCamera) R.string.cv_panel_title else R.string.rc_anywhere_title)
        binding.summaryEleven.setText(if (showCamera) R.string.cv_panel_desc else R.string.rc_anywhere_desc)

        binding.sortToggle.visibility = if (showMain && !cameraUnsupported) View.VISIBLE else View.GONE
        binding.summaryEight.setText(if (showMain) R.string.rc_tab_nearby else R.string.list_title)
        binding.summarySeven.setText(if (showMain) R.string.rc_local_card_desc else R.string.list_hint)

        val isEmpty = itemsByKey.isEmpty()
        binding.primaryList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.bottomBarLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.summarySeven.visibility = if (showMain || !isEmpty) View.VISIBLE else View.GONE

        // This reads the visibility that was assigned to pageFourLayout above, so it must stay
        // after that assignment. The spinner shows only while discovering with the scan card
        // visible.
        binding.syncProgress.visibility =
            if (binding.pageFourLayout.visibility == View.VISIBLE && discovering) View.VISIBLE else View.GONE

        updateShowcasePanel()
        updateHeroCard()
        updateLayout()

        (binding.cardLayout.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            val top = if (showCamera || (cameraUnsupported && cachedLicense != true))
                resources.getDimensionPixelSize(R.dimen.connect_card_gap) else 0
            // Reassigning layoutParams asks for a new layout, so it happens only when the margin
            // actually changes.
            if (lp.topMargin != top) {
                lp.topMargin = top
                binding.cardLayout.layoutParams = lp
            }
        }
    }

    
    private fun updateSegmentTitles() {
        val cur = mode
        for (item in menuEntries) {
            // When camera is unsupported, camera in view mode is not highlighted in its own
            // segment. itemTwo carries that highlight instead.
            applySelectedStyle(getModeView(item.mode), item.accentColor,
                item.mode == cur && !(cameraUnsupported && item.mode == ConnectMode.CAMERA && cameraView))
        }
        if (cameraUnsupported) {
            applySelectedStyle(binding.itemTwo,
                findModeConfig(ConnectMode.CAMERA).accentColor,
                cur == ConnectMode.CAMERA && cameraView)
        }
        val current = findModeConfig(cur)
        binding.summaryTen.setText(
            if (cameraUnsupported && cur == ConnectMode.CAMERA)
                if (cameraView) R.string.cv_seg_view else R.string.cv_seg_share
            else current.titleRes)
        binding.summaryNine.setText(
            if (current.mode == ConnectMode.CAMERA && cameraView) R.string.cv_menu_desc else current.descriptionRes)
    }

    
    private fun updateAccountState() {
        updateShowcasePanel()
        updateCameraViews()
        val layout = binding.statusLayout
        val group = binding.emptyText
        binding.iconImage.visibility = View.GONE
        if (!authManager.isSignedIn()) {
            layout.visibility = View.VISIBLE
            binding.statusIcon.setImageResource(R.drawable.ic_person_account)
            binding.statusMessage.setText(
                if (isCameraMode()) R.string.cs_sign_in_title else R.string.rc_anywhere_sign_in_title)
            binding.statusTitle.setText(
                if (isCameraMode()) R.string.cv_sign_in_message else R.string.rc_anywhere_sign_in_message)
            group.setText(R.string.rc_sign_in)
            group.visibility = View.VISIBLE
            group.setOnClickListener(ClickListenerByCode(this@ConnectActivity, 9))
            binding.uploadProgress.visibility = View.GONE
            binding.summaryTwelve.visibility = View.GONE
            binding.secondaryList.visibility = View.GONE
            return
        }
        val acct = account
        // Signed in but no account yet. The spinner shows only during a non-pull-to-refresh load,
        // and the error text and icon appear only after loading stops.
        if (acct == null) {
            layout.visibility = View.GONE
            binding.uploadProgress.visibility =
                if (isLoadingAccount && !binding.refreshLayout.isRefreshing) View.VISIBLE else View.GONE
            binding.summaryTwelve.setText(R.string.rc_anywhere_error)
            binding.summaryTwelve.visibility = if (isLoadingAccount) View.GONE else View.VISIBLE
            binding.iconImage.visibility = if (isLoadingAccount) View.GONE else View.VISIBLE
            binding.secondaryList.visibility = View.GONE
            return
        }
        val mod = if (isCameraMode()) "camera" else "remote"
        // The module key is "camera" or "remote" and must match the names that resolveAccount
        // returns.
        val unlocked = LicenseModules.resolveAccount(acct.plan, acct.features, acct.status, acct.expiresAt).contains(mod)
        if (unlocked) {
            layout.visibility = View.GONE
            binding.iconImage.visibility = View.VISIBLE
            val empty = devices.isEmpty()
            binding.secondaryList.visibility = if (empty) View.GONE else View.VISIBLE
            binding.uploadProgress.visibility =
                if (cameraShareActive && empty && !binding.refreshLayout.isRefreshing) View.VISIBLE else View.GONE
            // Order sets priority. While connecting2 is set, no message is chosen. A fetch state
            // wins over the empty hint, and the empty hint is skipped while a camera share is
            // active.
            val victim = when {
                connecting2 -> null
                fetching && nearbyActive -> getString(R.string.rc_anywhere_sign_in_again)
                fetching -> getString(R.string.rc_anywhere_error)
                empty && hasEmptyHint && !cameraShareActive ->
                    getString(if (isCameraMode()) R.string.cv_empty else R.string.rc_anywhere_empty)
                else -> null
            }
            if (victim != null) {
                binding.summaryTwelve.setText(victim)
                binding.summaryTwelve.visibility = View.VISIBLE
            } else if (!connecting2) {
                binding.summaryTwelve.visibility = View.GONE
            }
            return
        }
        layout.visibility = View.VISIBLE
        binding.statusIcon.setImageResource(R.drawable.ic_rc_lock)
        binding.statusMessage.setText(
            if (isCameraMode()) R.string.cv_locked_title else R.string.showcase_anywhere_title)
        binding.statusTitle.setText(R.string.module_required_message)
        group.visibility = View.GONE
        // Removes the sign-in listener that the signed-out branch may have set, since this view is
        // reused across states.
        group.setOnClickListener(null)
        binding.uploadProgress.visibility = View.GONE
        binding.summaryTwelve.visibility = View.GONE
        binding.secondaryList.visibility = View.GONE
    }

    
    private fun updateShowcasePanel() {
        val groupRecords = ArrayList<ConnectionParams>()
        // Each group contributes at most one ConnectionParams: that of its first entry that is
        // online, has params and has no error. Groups with no such entry add nothing.
        for (group in itemsByKey) {
            for (entry in group.entries) {
                if (entry.online && entry.params != null && entry.error == null) {
                    groupRecords.add(entry.params)
                    break
                }
            }
        }
        val proUnits = groupRecords.map { it.modules to it.isPro }
        val mode = mode
        val scope = when {
            // all() is true on an empty list, so isNotEmpty() keeps the showcase hidden when no
            // device qualifies. It shows only when every qualifying device reports
            // MODULE_REQUIRED.
            mode == ConnectMode.REMOTE && proUnits.isNotEmpty() && proUnits.all {
                CodecNames.resolveAccess(ConnectMode.REMOTE, it.first, it.second) == AudioFormat.MODULE_REQUIRED
            } -> ConnState.REMOTE_PRO
            mode == ConnectMode.CAMERA && !cameraView && proUnits.isNotEmpty() && proUnits.all {
                CodecNames.resolveAccess(ConnectMode.CAMERA, it.first, it.second) == AudioFormat.MODULE_REQUIRED
            } -> ConnState.CAMERA
            else -> null
        }
        binding.toolbarLayout.visibility = if (scope != null) View.VISIBLE else View.GONE
        if (scope == null) return

        // Here scope is only REMOTE_PRO or CAMERA, because null returned above. The NONE branch
        // just keeps the when exhaustive.
        val scopeMode = when (scope) {
            ConnState.CAMERA -> ConnectMode.CAMERA
            ConnState.REMOTE_PRO, ConnState.NONE -> ConnectMode.REMOTE
        }
        val tint = findModeConfig(scopeMode).accentColor
        binding.toolbarIcon.setImageResource(findModeConfig(scopeMode).iconRes)
        binding.toolbarIcon.setBackgroundTintList(ColorStateList.valueOf(tint))
        binding.toolbarIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE))

        val (title, points) = when (scope) {
            ConnState.REMOTE_PRO -> Pair(R.string.showcase_remote_title,
                listOf(R.string.showcase_remote_point1, R.string.showcase_remote_point2, R.string.showcase_remote_point3))
            ConnState.CAMERA -> Pair(R.string.showcase_camera_title,
                listOf(R.string.showcase_camera_point1, R.string.showcase_camera_point2, R.string.showcase_camera_point3))
            ConnState.NONE -> Pair(R.string.showcase_anywhere_title,
                listOf(R.string.showcase_anywhere_point1, R.string.showcase_anywhere_point2, R.string.showcase_anywhere_point3))
        }
        binding.captionTwo.setText(title)
        // zip stops at the shorter list, so each of the three views gets one of the three points
        // in order.
        for ((view, res) in listOf(binding.toolbarTitle, binding.toolbarSubtitle, binding.captionOne).zip(points)) {
            val text = SpannableStringBuilder()
            // The colour span covers only the check-mark prefix. EXCLUSIVE_EXCLUSIVE keeps the
            // text appended after it in the default colour.
            text.append("✓  ", ForegroundColorSpan(tint), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(getString(res))
            view.text = text
        }
    }

    
    private fun requestConnection2(host: String, secure: Boolean, turn: Boolean, user: String, psk: String) {
        // A forced update stops every connection attempt here, including ones that would otherwise
        // be stored for later.
        if (DEFAULT_PROFILE.blockStartup()) {
            Log.w("ConnectActivity", "requestConnection($host) blocked: forced update required")
            return
        }
        // Until the update check has run, the request is stored and the check is shown instead.
        // Only the latest request is kept, because a newer call overwrites panelLayout.
        if (checkingForUpdates) {
            openSession(host, secure, turn, user, false, psk)
        } else {
            panelLayout = PanelLayout(host, secure, turn, user, psk)
            showUpdateCheck()
        }
    }

    private fun flushPendingConnection() {
        // Runs only once an update check has been done, no forced update blocks startup, and the
        // screen is resumed. Otherwise the stashed request stays in panelLayout for a later call.
        if (checkingForUpdates && !DEFAULT_PROFILE.blockStartup() &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            panelLayout?.let {
                // Cleared before openSession so a re-entrant or repeated flush cannot open the
                // same stored session twice.
                panelLayout = null
                openSession(it.host, it.secure, it.turn, it.user, false, it.psk)
            }
        }
    }

    companion object {
        val DEFAULT_PROFILE = ConnectActivityDummy(11)
        val macOsNames = setOf("macos", "mac", "darwin")
    }
}
