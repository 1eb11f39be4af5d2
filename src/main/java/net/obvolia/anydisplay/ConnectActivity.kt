package net.obvolia.anydisplay

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.nsd.NsdManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.LicenseModules
import net.obvolia.anydisplay.protocol.LicenseTier
import org.json.JSONObject
import unnamed.AccountHelper
import unnamed.ActivityInitializer
import unnamed.AuthManager
import unnamed.BaseActivity
import unnamed.CompatImageView
import unnamed.ConnectBinding
import unnamed.ConnectConfig
import unnamed.ConnectController
import unnamed.ConnectMode
import unnamed.ConnectState
import unnamed.ConnectionListener
import unnamed.ConnectorTask
import unnamed.DesktopRequest
import unnamed.DeviceAdapter
import unnamed.DeviceCache
import unnamed.DeviceListDataSource
import unnamed.DiscoveryState
import unnamed.FontStyler
import unnamed.HeartbeatTimer
import unnamed.MenuItem
import unnamed.RegistrationListener
import unnamed.ResultContract
import unnamed.ResultHandler
import unnamed.ResultLauncher
import unnamed.SavedTurnClickListener
import unnamed.SavedTurnDeleteListener
import unnamed.SavedTurnServer
import unnamed.ServerLifecycle
import unnamed.SessionHandle
import unnamed.SharedHandlers
import unnamed.TargetCoordinator
import unnamed.TaskHandle
import unnamed.Throttle
import unnamed.ToolbarHelper
import unnamed.TurnConfig
import unnamed.TurnFormBinding
import unnamed.TurnFormState
import unnamed.TurnServerStore
import unnamed.TurnStatusCallback
import unnamed.TurnUrlError

class ConnectActivity : BaseActivity() {

    companion object {
        /**
         * Kept in the companion, so the flag is shared by every instance of this activity.
         */
        var isShowing = false

        val sharedHandlers = SharedHandlers(11)

        /**
         * Set lookups are exact and case-sensitive, so a platform string must be lowercased before
         * it is checked against these.
         */
        val windowsOsNames = setOf("windows", "win", "win32", "win64", "windows_nt")
        val macOsNames = setOf("macos", "mac", "darwin")

        // Red helper text shown under an input field; hidden until an error is set.
        fun createErrorLabel(activity: ConnectActivity, styler: FontStyler, density: Float): TextView {
            val view = TextView(activity)
            view.text = ""
            view.textSize = 12f
            view.setTextColor(Color.parseColor("#D93636"))
            view.setLineSpacing(0f, 1.2f)
            styler.style(view)
            // 8 is View.GONE, so a hidden label takes no space in the layout.
            view.visibility = 8
            val params = LinearLayout.LayoutParams(-1, -2)
            // A negative top margin pulls the error text up under its input. At density 2.625, 4
            // dp becomes 10.5, truncates to 10, giving -10 px.
            params.topMargin = -(4f * density).toInt()
            params.bottomMargin = (8f * density).toInt()
            view.layoutParams = params
            return view
        }

        fun createSectionTitle(activity: ConnectActivity, density: Float, title: String): TextView {
            val view = TextView(activity)
            view.text = title
            view.textSize = 13f
            view.setTextColor(Color.parseColor("#17212B"))
            view.typeface = Typeface.DEFAULT_BOLD
            val params = LinearLayout.LayoutParams(-1, -2)
            params.bottomMargin = (6f * density).toInt()
            view.layoutParams = params
            return view
        }

        // Rebuilds the list of saved TURN servers, marking the one that matches the active config.
        fun renderSavedTurnServers(
            container: LinearLayout,
            activity: ConnectActivity,
            styler: FontStyler,
            activeConfig: TurnConfig,
            density: Float,
            urlInput: EditText,
            usernameInput: EditText,
            passwordInput: EditText,
            formBinding: TurnFormBinding,
            formState: TurnFormState,
            urlErrorView: TextView,
            usernameErrorView: TextView,
            passwordErrorView: TextView,
            statusView: TextView,
            statusCallback: TurnStatusCallback,
        ) {
            // Clears the container first so that re-rendering, for example after a delete, does
            // not stack duplicate rows.
            container.removeAllViews()
            val saved: List<SavedTurnServer> = TurnServerStore.loadSaved(activity)
            if (saved.isEmpty()) {
                val emptyText = activity.getString(R.string.turn_saved_empty)
                container.addView(createLabel(activity, styler, emptyText, 13f, 16))
                return
            }
            saved.forEachIndexed { index, entry ->
                val url = entry.url
                val username = entry.username
                val label = entry.label
                val host = TurnServerStore.displayName(url)
                // Without a label, the host is the title and the username the subtitle. With a
                // label, the host moves to the subtitle. An empty subtitle gets no view at all.
                val title = if (label.isEmpty()) host else label
                val subtitle = if (label.isNotEmpty()) host else username

                val row = LinearLayout(activity)
                row.orientation = 0
                row.gravity = 16
                row.minimumHeight = (52f * density).toInt()
                val verticalPadding = (4f * density).toInt()
                row.setPadding((14f * density).toInt(), verticalPadding, (2f * density).toInt(), verticalPadding)
                val rowRipple = ColorStateList.valueOf(Color.parseColor("#1F168FE3"))
                val rowBackground = GradientDrawable()
                rowBackground.cornerRadius = 12f * density
                rowBackground.setColor(-1)
                rowBackground.setStroke((1f * density).toInt(), Color.parseColor("#D8E0E8"))
                row.background = RippleDrawable(rowRipple, rowBackground, null)
                row.isClickable = true
                row.isFocusable = true
                val rowParams = LinearLayout.LayoutParams(-1, -2)
                // Spacing goes only between rows, so the first row sits flush with the container
                // top.
                if (index > 0) {
                    rowParams.topMargin = (8f * density).toInt()
                }
                row.layoutParams = rowParams
                row.setOnClickListener(
                    SavedTurnClickListener(
                        entry, urlInput, activity, usernameInput, passwordInput, formBinding, formState,
                        urlErrorView, usernameErrorView, density, passwordErrorView, statusView, statusCallback,
                    ),
                )

                val textColumn = LinearLayout(activity)
                textColumn.orientation = 1
                textColumn.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                val titleView = TextView(activity)
                titleView.text = title
                titleView.textSize = 15f
                titleView.setTextColor(Color.parseColor("#17212B"))
                val bold = Typeface.DEFAULT_BOLD
                titleView.typeface = bold
                titleView.maxLines = 1
                // Hosts are cut in the middle so both the start and the port end stay visible;
                // free-text labels are cut at the end.
                titleView.ellipsize = if (label.isNotEmpty()) TextUtils.TruncateAt.END else TextUtils.TruncateAt.MIDDLE
                textColumn.addView(titleView)
                if (subtitle.isNotEmpty()) {
                    val subtitleView = TextView(activity)
                    subtitleView.text = subtitle
                    subtitleView.textSize = 13f
                    subtitleView.setTextColor(Color.parseColor("#687887"))
                    subtitleView.maxLines = 1
                    subtitleView.ellipsize =
                        if (label.isNotEmpty()) TextUtils.TruncateAt.MIDDLE else TextUtils.TruncateAt.END
                    textColumn.addView(subtitleView)
                }
                row.addView(textColumn)

                val activeUrl = activeConfig.url
                // The badge appears only while TURN is enabled with a non-empty URL. A saved entry
                // that matches a disabled config is not marked.
                if (activeConfig.enabled && activeUrl.isNotEmpty()) {
                    // Saved URLs are compared in normalized form, so the active URL is normalized
                    // first. The username is trimmed and capped at 256 characters before
                    // comparing, so the same input still matches its saved entry.
                    if (TurnServerStore.normalizeUrl(activeUrl) == entry.url &&
                        activeConfig.username.trim().take(256) == username
                    ) {
                        val badge = TextView(activity)
                        badge.text = activity.getString(R.string.turn_in_use)
                        badge.textSize = 11f
                        badge.setTextColor(Color.parseColor("#1E7A4C"))
                        badge.typeface = bold
                        val badgeRadius = 8f * density
                        // Badge side padding equals its corner radius, e.g. 8 dp at density 2.0
                        // gives 16 px. The same value is reused as the gap before the badge.
                        val horizontalPadding = badgeRadius.toInt()
                        val badgeVerticalPadding = (3f * density).toInt()
                        badge.setPadding(horizontalPadding, badgeVerticalPadding, horizontalPadding, badgeVerticalPadding)
                        val badgeBackground = GradientDrawable()
                        badgeBackground.cornerRadius = badgeRadius
                        badgeBackground.setColor(Color.parseColor("#E6F4EC"))
                        badge.background = badgeBackground
                        val badgeParams = LinearLayout.LayoutParams(-2, -2)
                        badgeParams.marginStart = horizontalPadding
                        badge.layoutParams = badgeParams
                        row.addView(badge)
                    }
                }

                val deleteButton = CompatImageView(activity)
                deleteButton.setImageResource(R.drawable.ic_cv_delete)
                deleteButton.imageTintList = ColorStateList.valueOf(Color.parseColor("#687887"))
                val deleteRipple = ColorStateList.valueOf(Color.parseColor("#1F17212B"))
                val deleteMask = GradientDrawable()
                // Shape 1 is GradientDrawable.OVAL. As a ripple mask with no content layer, it
                // gives a circular press effect over a transparent resting background.
                deleteMask.shape = 1
                deleteMask.setColor(-1)
                deleteButton.background = RippleDrawable(deleteRipple, null, deleteMask)
                deleteButton.contentDescription = activity.getString(R.string.turn_delete_saved, title)
                deleteButton.scaleType = ImageView.ScaleType.CENTER
                // 48 dp matches Android's recommended minimum touch target.
                val buttonSize = (48f * density).toInt()
                deleteButton.layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
                // The listener gets the same inputs as this function, so it can redraw this list
                // after a removal.
                deleteButton.setOnClickListener(
                    SavedTurnDeleteListener(
                        activity, entry, statusView, statusCallback, container, styler, activeConfig, density,
                        urlInput, usernameInput, passwordInput, formBinding, formState, urlErrorView,
                        usernameErrorView, passwordErrorView,
                    ),
                )
                row.addView(deleteButton)
                container.addView(row)
            }
        }

        // Shows or clears an input's error text and tints the input's border to match.
        fun showFieldError(density: Float, errorView: TextView, input: EditText, message: String?) {
            errorView.text = message ?: ""
            // A null message hides the label and restores the neutral border. A non-null message,
            // even an empty one, shows it.
            errorView.visibility = if (message == null) 8 else 0
            // The border is recolored only when the input's background is a GradientDrawable;
            // otherwise just the text changes.
            val background = input.background as? GradientDrawable
            background?.setStroke(
                (1f * density).toInt(),
                Color.parseColor(if (message == null) "#CBD5E1" else "#D93636"),
            )
        }

        fun showStatusBadge(view: TextView, density: Float, message: String?, success: Boolean) {
            // Null hides the badge without clearing its old text or colors.
            if (message == null) {
                view.visibility = 8
                return
            }
            view.text = message
            view.setTextColor(Color.parseColor(if (success) "#1E7A4C" else "#C2343A"))
            // Builds a fresh drawable each call, so colors from an earlier state never carry over.
            val background = GradientDrawable()
            background.cornerRadius = 10f * density
            background.setColor(Color.parseColor(if (success) "#E6F4EC" else "#FCE9EA"))
            view.background = background
            view.visibility = 0
        }

        // A blank host key falls back to the virtual display mode.
        fun updateDisplayModeLabel(activity: ConnectActivity, hostKey: String, view: TextView) {
            val virtual =
                if (!hostKey.isBlank()) {
                    // Defaults to true, so a host with no stored choice is shown as virtual.
                    activity.getSharedPreferences("remote_display_mode", 0).getBoolean(hostKey, true)
                } else {
                    true
                }
            val label =
                activity.getString(
                    if (virtual) R.string.rc_display_mode_virtual else R.string.rc_display_mode_physical,
                )
            view.text = label
            view.contentDescription = activity.getString(R.string.rc_display_mode_title) + ": " + label
        }

        /**
         * Written as an exhaustive `when` over the enum, so adding a TurnUrlError constant fails
         * to compile until it gets a message here.
         */
        fun turnErrorMessage(activity: ConnectActivity, error: TurnUrlError?): String? =
            when (error) {
                null -> null
                TurnUrlError.EMPTY -> activity.getString(R.string.turn_err_empty)
                TurnUrlError.SCHEME -> activity.getString(R.string.turn_err_scheme)
                TurnUrlError.HOST -> activity.getString(R.string.turn_err_host)
                TurnUrlError.PORT -> activity.getString(R.string.turn_err_port)
                TurnUrlError.TRANSPORT -> activity.getString(R.string.turn_err_transport)
            }

        fun desktopRequestFrom(intent: Intent?): DesktopRequest? {
            // Without the boolean flag, any other extras are ignored and no request is made.
            if (intent == null || !intent.getBooleanExtra("anydisplay_desktop_request", false)) return null
            return DesktopRequest(
                machineId = intent.getStringExtra("anydisplay_machine_id").orEmpty(),
                tier = intent.getStringExtra("anydisplay_tier"),
                mode = intent.getStringExtra("anydisplay_mode") ?: "extend",
            )
        }

        // Plain TCP probe that asks the desktop for its server info.
        private const val USB_DIRECT_PORT = 34568
        /**
         * Read timeout for the reply line, applied only after the connect step, which has its own
         * 1500 ms limit. Worst case is about 3.5 s of blocking, so this must not run on the main
         * thread.
         */
        private const val USB_PROBE_TIMEOUT_MS = 2000

        /**
         * Returns null on every failure: refused or timed-out connect, no reply, malformed JSON,
         * wrong reply type. Callers cannot tell these apart except by the log.
         */
        fun probeUsbHost(host: String): ConnectConfig? {
            return try {
                // `use` closes the socket on every path, including the early `return@use null`
                // exits and thrown exceptions.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, USB_DIRECT_PORT), 1500)
                    // Without this, readLine below could block indefinitely on a peer that accepts
                    // but never answers. With it, a silent peer throws SocketTimeoutException,
                    // which the catch turns into null.
                    socket.soTimeout = USB_PROBE_TIMEOUT_MS

                    // Send probe request
                    val probe = JSONObject()
                    probe.put("type", "probe")
                    // The protocol is one JSON object per line, so the trailing newline is what
                    // lets the desktop's line reader see the end of the request. Kotlin's
                    // toByteArray() encodes UTF-8.
                    socket.getOutputStream().write((probe.toString() + "\n").toByteArray())
                    socket.getOutputStream().flush()

                    // Read server-info response
                    val response = socket.getInputStream().bufferedReader().readLine()
                    // readLine returns null when the peer closes without sending a full line.
                    if (response == null) {
                        Log.w("UsbProbe", "No response")
                        // Leaves only the `use` lambda, so the function's result is null and the
                        // socket is still closed.
                        return@use null
                    }

                    // Throws JSONException on a non-JSON line; the catch below handles it.
                    val info = JSONObject(response)
                    if (info.optString("type") != "server-info") {
                        Log.w("UsbProbe", "Unexpected type: ${info.optString("type")}")
                        return@use null
                    }

                    // Every field is optional. A blank string after trimming becomes null rather
                    // than "". Any orientation value of 1 or more counts as portrait. Only a login
                    // value of exactly 1 counts as signed in.
                    ConnectConfig(
                        hostName = info.optString("name", "USB Direct"),
                        tier = LicenseTier.normalize(info.optString("tier", "")),
                        modules = LicenseModules.parse(info, "modules"),
                        deck = info.optBoolean("deck", false),
                        desktopPortrait = info.optInt("orientation", 0) >= 1,
                        platform = info.optString("platform").trim().ifEmpty { null },
                        machineId = info.optString("mid").trim().ifEmpty { null },
                        controlSignedIn = info.optInt("login", 0) == 1,
                        controlAccountId = info.optString("aid").trim().ifEmpty { null },
                        controlAccountSub = info.optString("asub").trim().ifEmpty { null },
                    )
                }
            } catch (e: Exception) {
                // Catches Exception, so cancellation-style exceptions thrown inside are also
                // swallowed here.
                Log.e("UsbProbe", "Probe failed: ${e.message}")
                null
            }
        }
    }

    var paused = false
    var sessionHandle: SessionHandle? = null
    var serverSocket: ServerSocket? = null
    var serverTask: TaskHandle? = null
    var popupWindow: PopupWindow? = null
    var fetching = false
    var pendingRunnable: Runnable? = null
    var contentLoaded = false
    var scanTask: TaskHandle? = null
    var authEnabled = false
    var initialized = false
    var activeModules: Set<Any?>? = null
    var lastServiceName: String? = null
    var currentProvider: String? = null
    var errorMessage: String? = null
    var toolbarHelper: ToolbarHelper? = null
    var accountHelper: AccountHelper? = null
    var autoStart = false
    var deviceCache: DeviceCache? = null
    var deviceListDataSource: DeviceListDataSource? = null
    var desktopRequest: DesktopRequest? = null
    var programmaticHostEdit = false
    var cachedLicense: Boolean? = null
    var autoStartAllowed = false
    var retryCount = 0
    var connectController: ConnectController? = null
    var pendingSelectedMenu: ConnectMode? = null
    var targetCoordinator: TargetCoordinator? = null
    var displayAdapter: DeviceAdapter? = null
    var remoteAdapter: DeviceAdapter? = null
    var cameraAdapter: DeviceAdapter? = null
    var serverLifecycle: ServerLifecycle? = null
    var hasLanPeers = false
    var cameraView = false
    var isLoadingAccount = false
    var autoStartUpdating = false
    var checkingForUpdates = false
    var progressDialog: Dialog? = null
    var authManager: AuthManager? = null
    var autoStartBusy = false
    var isDeviceRemembered = false
    var cameraShareActive = false
    var trialHeartbeatLaunched = false
    var displayRemoteExpanded = false
    var cachedTurnRequired: Boolean? = null
    var generation = 0L
    var nearbyActive = false
    var binding: ConnectBinding? = null
    var nsdManager: NsdManager? = null
    var connectorTask: ConnectorTask? = null
    var isMenuMode = false
    var heartbeatTimer: HeartbeatTimer? = null
    var sessionTypeActive = false
    var connectionState: ConnectState = ConnectState.IDLE
    var discoveryState: DiscoveryState = DiscoveryState.IDLE
    val deviceEntries = ArrayList<Any?>()

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Linked maps keep insertion order, so iteration follows the order in which hosts were added.
     */
    val discoveredHosts = LinkedHashMap<Any?, Any?>()

    val throttle = Throttle().apply { lastRunAt = Long.MIN_VALUE }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings.
     * Dispatchers.Main makes launched work start on the UI thread.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    var enabledFeatures: Set<Any?> = emptySet()

    val permissionLauncher: ResultLauncher = registerLauncher(ResultHandler(this, 0), ResultContract(3))

    val menuDevices = ArrayList<Any?>()

    val accountServers = LinkedHashMap<Any?, Any?>()

    var currentMode: ConnectMode = ConnectMode.DISPLAY

    var desktopMode: String = "extend"

    val panelLayout by lazy(ActivityInitializer(this, 9))

    val capture by lazy(ActivityInitializer(this, 10))

    val scanResults = ArrayList<Any?>()

    val serviceCache = LinkedHashMap<Any?, Any?>()

    val pendingActions = ArrayList<Any?>()

    var currentLanguage: String = ""

    val activityLauncher: ResultLauncher = registerLauncher(ResultHandler(this, 4), ResultContract(2))

    val camera by lazy(ActivityInitializer(this, 12))

    val statusBadges = LinkedHashMap<Any?, Any?>()

    val rowViews = LinkedHashMap<Any?, Any?>()

    val menuEntries =
        listOf(
            MenuItem(ConnectMode.DISPLAY, Color.parseColor("#3B82F6"), R.drawable.ic_nav_display, R.string.menu_display, R.string.menu_display_sub, R.string.menu_display_desc, R.id.nav_display),
            MenuItem(ConnectMode.REMOTE, Color.parseColor("#8B5CF6"), R.drawable.ic_nav_remote, R.string.menu_remote, R.string.menu_remote_sub, R.string.menu_remote_desc, R.id.nav_remote),
            MenuItem(ConnectMode.CAMERA, Color.parseColor("#EC4899"), R.drawable.ic_nav_camera, R.string.menu_camera, R.string.menu_camera_sub, R.string.menu_camera_desc, R.id.nav_camera),
            MenuItem(ConnectMode.DECK, Color.parseColor("#F59E0B"), R.drawable.ic_nav_deck, R.string.menu_deck, R.string.menu_deck_sub, R.string.menu_deck_desc, R.id.nav_deck),
            MenuItem(ConnectMode.SETTINGS, Color.parseColor("#8E8E93"), R.drawable.ic_nav_settings, R.string.menu_settings, 0, R.string.menu_settings_desc, R.id.nav_settings),
        )

    /**
     * Pairs of a language tag and that language's own name. Chinese is split by region tag into
     * simplified and traditional variants.
     */
    val languageOptions =
        listOf(
            "en" to "English",
            "ko" to "한국어",
            "ja" to "日本語",
            "zh-CN" to "简体中文",
            "zh-TW" to "繁體中文",
            "es" to "Español",
            "fr" to "Français",
            "de" to "Deutsch",
            "pt" to "Português",
            "it" to "Italiano",
        )

    val registrationListener = RegistrationListener(this)

    val connectionListener = ConnectionListener(this)
}
