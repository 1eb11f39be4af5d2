package net.obvolia.anydisplay

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.provider.Settings
import android.text.Layout
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AccountIdentity
import net.obvolia.anydisplay.protocol.DeviceDiscoveryTxt
import net.obvolia.anydisplay.protocol.LicenseModules
import net.obvolia.anydisplay.protocol.ServerAddressResolver
import unnamed.AuthManager
import unnamed.AuthSettings
import unnamed.BaseActivity
import unnamed.ConnectMode
import unnamed.DeviceHub
import unnamed.DiscoveryRegistrationListener
import unnamed.HeroFeature
import unnamed.HeroGlyph
import unnamed.MenuTarget
import unnamed.RegistrationState
import unnamed.RemoteConnectionsAdapter
import unnamed.ScreenBinding
import unnamed.TextBreakCompat

/**
 * Connect screen: refreshes the remote list, starts device discovery
 * and updates the camera and hero views.
 */
class ConnectActivity : BaseActivity() {
    lateinit var binding: ScreenBinding

    lateinit var authManager: AuthManager
    var account: AuthSettings? = null
    var pendingAction: Runnable? = null
    var authEnabled = false
    var currentMode: ConnectMode? = null
    lateinit var remoteAdapter: RemoteConnectionsAdapter
    val coroutineScope: CoroutineScope = MainScope()
    var pendingJob: DeviceHub? = null
    var contentLoaded = false
    var dialogController: MenuTarget? = null
    var isLoadingAccount = false

    var cameraUnsupported = false
    var cameraShareActive = false
    var cameraViewActive = false
    var remoteLoading = false
    var nearbyActive = false
    var emptyHintShown = false
    var cachedTurnRequired: Boolean? = null
    var connecting = false

    var serverSocket: ServerSocket? = null
    var serverJob: Job? = null
    var nsdManager: NsdManager? = null
    var authState = RegistrationState.IDLE
    var activeLicenseKeys: Set<String>? = null
    val registrationListener = DiscoveryRegistrationListener(this)

    val devices = ArrayList<Any>()
    val itemsByKey = LinkedHashMap<Any, Any>()

    var mode: ConnectMode = ConnectMode.MIRROR
    var connectionMode: String? = null

    // Incremented on every refresh() call; the camera wait captures the value it was started with.
    var generation = 0L

    /**
     * Rebuilds the remote list for the current mode, or, for an account that holds the
     * needed module, waits for the trusted device instead.
     */
    fun refresh(forceRefresh: Boolean) {
        // Returns until remoteAdapter is initialized, so nothing is refreshed or cleared before
        // then.
        if (!::remoteAdapter.isInitialized) return
        if (authEnabled) {
            if (authManager.isSignedIn()) {
                // An account load starts only on a forced refresh, with no account yet and no load
                // in flight, so repeated refreshes don't stack duplicate loads.
                val shouldRefreshAccount = account == null && forceRefresh && !isLoadingAccount
                if (shouldRefreshAccount) refreshAccount()
            }
        }
        // Bumped after the account load starts; a camera wait launched by an earlier call keeps
        // its older value.
        generation++
        val myGeneration = generation
        val turnRequired = isCameraReady()
        if (authEnabled) {
            if (authManager.isSignedIn()) {
                // The module looked up matches the camera state: "camera" when isCameraReady() is
                // true, otherwise "remote".
                val purpose = if (isCameraReady()) "camera" else "remote"
                val acct = account
                if (acct != null &&
                    LicenseModules.resolveAccount(acct.plan, acct.modules, acct.status, acct.expiresAt).contains(purpose)
                ) {
                    // Camera path: the flags are set and the method returns before the
                    // list-clearing below, so existing devices and items are kept.
                    cameraShareActive = true
                    remoteLoading = false
                    nearbyActive = false
                    cachedTurnRequired = turnRequired
                    updateAccountState()
                    lifecycleScope.launch { awaitCameraCallback(myGeneration, turnRequired) }
                    return
                }
            }
        }
        // Not in camera mode: drop any stale collector and its loading state.
        pendingJob?.cancel()
        pendingJob = null
        contentLoaded = false
        cameraShareActive = false
        binding.swipeRefresh.setRefreshing(false)
        // While signed in and the account is still loading, the current list stays on screen; it
        // is cleared only when signed out or once the account is known.
        if (!authManager.isSignedIn() || account != null) {
            devices.clear()
            itemsByKey.clear()
            remoteAdapter.notifyDataSetChanged()
            emptyHintShown = false
            cachedTurnRequired = null
        }
        updateAccountState()
    }

    fun startConnectFlow() {
        this.connecting = true
        // Reuse the existing ServerSocket so every re-entry shows the same receive port.
        // Open lazily only when none is open yet.
        var port = serverSocket?.let { if (!it.isClosed) it.localPort else null }
        // Null when no socket exists yet or the previous one was closed.
        if (port == null) {
            port = runCatching {
                // reuseAddress must be set before bind to take effect; port 0 lets the system
                // choose a free port.
                ServerSocket().also { it.reuseAddress = true; it.bind(InetSocketAddress(0)) }
            }.getOrNull()?.also { ss ->
                serverSocket = ss
                // The receiver runs on the IO dispatcher in coroutineScope, not lifecycleScope.
                serverJob = coroutineScope.launch(Dispatchers.IO) { runEmbeddedReceiver(ss) }
            }?.localPort
        }
        // If binding failed, no service is advertised.
        if (port == null) return
        startDiscovery(port)
    }

    private fun startDiscovery(port: Int) {
        // Registers only from IDLE, so a repeated connect flow doesn't register the service twice.
        if (authState != RegistrationState.IDLE) return
        nsdManager = getSystemService(Context.NSD_SERVICE) as NsdManager
        // First usable name among the device name, the Bluetooth name and the model.
        val nameCandidates = arrayOf(
            runCatching { Settings.Global.getString(contentResolver, "device_name") }.getOrNull(),
            runCatching { Settings.Secure.getString(contentResolver, "bluetooth_name") }.getOrNull(),
            Build.MODEL,
        )
        // Blank names are skipped; first() throws if all three candidates are null or blank.
        val instanceBase = nameCandidates.asSequence()
            .mapNotNull { it?.trim()?.takeIf { name -> name.isNotEmpty() } }
            .first()
        val defaultDisplay = windowManager.defaultDisplay
        val rawWidthPx = defaultDisplay.mode.physicalWidth
        val rawHeightPx = defaultDisplay.mode.physicalHeight
        val isLandscape = resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        // The display mode reports physical size in one fixed orientation; this orients it to the
        // current one. Example: 1080x2400 in landscape gives width 2400 and height 1080.
        val widthPx = if (isLandscape) maxOf(rawWidthPx, rawHeightPx) else minOf(rawWidthPx, rawHeightPx)
        val heightPx = if (isLandscape) minOf(rawWidthPx, rawHeightPx) else maxOf(rawWidthPx, rawHeightPx)
        val info = NsdServiceInfo().apply {
            serviceName = DeviceDiscoveryTxt.serviceName(instanceBase)
            serviceType = "_anydisplay-dev._tcp"
            setPort(port)
            val txt = DeviceDiscoveryTxt.build(
                instanceBase,
                "android",
                activeLicenseKeys,
                AccountIdentity.emailHash(authManager.accountEmail()),
                authManager.deviceInstance(),
                ServerAddressResolver.localLanAddresses().firstOrNull()?.first,
                widthPx, heightPx,
            )
            // Each TXT entry becomes one NSD attribute.
            txt.forEach { (k, v) -> setAttribute(k, v) }
        }
        // Set before the call so a concurrent call sees REGISTERING; both failure paths reset to
        // IDLE so a later call can retry.
        authState = RegistrationState.REGISTERING
        try {
            nsdManager!!.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener)
        } catch (ex: IllegalArgumentException) {
            authState = RegistrationState.IDLE
            Log.w("ConnectActivity", "Device discovery registration rejected", ex)
        } catch (ex: IllegalStateException) {
            authState = RegistrationState.IDLE
            Log.w("ConnectActivity", "Device discovery registration unavailable", ex)
        }
    }

    fun updateCameraViews() {
        if (!::binding.isInitialized) return
        val hasCameraModule = authManager.isSignedIn() &&
            account?.let {
                LicenseModules.resolveAccount(it.plan, it.modules, it.status, it.expiresAt).contains("camera")
            } == true
        // The badge is also hidden while signed in with the account not yet loaded.
        binding.badgeImage.visibility =
            if (hasCameraModule || (authManager.isSignedIn() && account == null)) View.GONE else View.VISIBLE
        // Subtitle is dimmed to half opacity without the camera module.
        binding.subtitleText.alpha = if (hasCameraModule) 1.0f else 0.5f
    }

    /**
     * Drives the per-mode hero card: its glyph, title and checklist. The card is shown only while the
     * toolbar layout is hidden.
     */
    fun updateHeroCard() {
        val feature = when (mode) {
            ConnectMode.WEBCAM -> if (cameraViewActive) {
                HeroFeature(
                    HeroGlyph.REMOTE_CAMERA, R.string.hero_remote_camera_title,
                    listOf(
                        R.string.hero_remote_camera_point_1, R.string.hero_remote_camera_point_2,
                        R.string.hero_remote_camera_point_3,
                    ),
                )
            } else {
                HeroFeature(
                    HeroGlyph.WEBCAM, R.string.hero_webcam_title,
                    listOf(R.string.hero_webcam_point_1, R.string.hero_webcam_point_2, R.string.hero_webcam_point_3),
                )
            }
            ConnectMode.REMOTE -> HeroFeature(
                HeroGlyph.REMOTE, R.string.hero_remote_title,
                listOf(R.string.hero_remote_point_1, R.string.hero_remote_point_2, R.string.hero_remote_point_3),
            )
            ConnectMode.DECK -> HeroFeature(
                HeroGlyph.DECK, R.string.hero_deck_title,
                listOf(R.string.hero_deck_point_1, R.string.hero_deck_point_2, R.string.hero_deck_point_3),
            )
            // Any connectionMode other than "mirror", including null, shows the extend feature.
            ConnectMode.MIRROR -> if (connectionMode == "mirror") {
                HeroFeature(
                    HeroGlyph.MIRROR, R.string.hero_mirror_title,
                    listOf(R.string.hero_mirror_point_1, R.string.hero_mirror_point_2, R.string.hero_mirror_point_3),
                )
            } else {
                HeroFeature(
                    HeroGlyph.EXTEND, R.string.hero_extend_title,
                    listOf(R.string.hero_extend_point_1, R.string.hero_extend_point_2, R.string.hero_extend_point_3),
                )
            }
            else -> null
        }

        val wasShown = binding.cardLayout.visibility == View.VISIBLE
        binding.cardLayout.visibility =
            if (feature != null && binding.toolbarLayout.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        // When the card is hidden, the glyph and currentMode are left unchanged.
        if (binding.cardLayout.visibility != View.VISIBLE || feature == null) return

        // Place the card directly before the list end view.
        val hero = feature.glyph
        val listEnd = if (mode == ConnectMode.REMOTE) binding.filterToggle else binding.toolbarLayout
        val detailLayout = binding.detailLayout
        // Moves the card only if it is not already directly before listEnd; the insert index is
        // read after removal because removing the card can shift listEnd's index.
        if (detailLayout.indexOfChild(binding.cardLayout) != detailLayout.indexOfChild(listEnd) - 1) {
            detailLayout.removeView(binding.cardLayout)
            detailLayout.addView(binding.cardLayout, detailLayout.indexOfChild(listEnd))
        }

        // Phone layout stacks the art above the copy; tablet layout puts them side by side.
        val artHeight = resources.getDimensionPixelSize(R.dimen.connect_hero_art_height)
        val gap = resources.getDimensionPixelSize(R.dimen.connect_hero_gap)
        binding.cardLayout.orientation = if (cameraUnsupported) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        val heroWidth = if (cameraUnsupported) {
            resources.getDimensionPixelSize(R.dimen.connect_hero_art_width)
        } else {
            LinearLayout.LayoutParams.MATCH_PARENT
        }
        binding.connectHero.layoutParams = LinearLayout.LayoutParams(heroWidth, artHeight)
        val footerLayout = if (cameraUnsupported) {
            // Zero width with weight 1 lets the copy fill the width left beside the fixed-width
            // art.
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = gap
            }
        } else {
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = gap }
        }
        binding.footerLayout.layoutParams = footerLayout

        binding.connectHero.setTablet(cameraUnsupported)
        val heroView = binding.connectHero
        // Animates only when the card was already visible and the mode is unchanged, such as
        // extend to mirror or webcam to remote camera; a mode switch snaps.
        val animate = wasShown && currentMode == mode
        // A running animation also re-enters here, so it is cancelled and replaced rather than
        // left updating the view.
        if (hero != heroView.glyph || heroView.animator != null) {
            heroView.animator?.cancel()
            heroView.animator = null
            val displayGlyphs = setOf(HeroGlyph.EXTEND, HeroGlyph.MIRROR)
            // Mirror progress is 1 for MIRROR and 0 for every other glyph.
            val mirrorTarget = if (hero == HeroGlyph.MIRROR) 1.0f else 0.0f
            // Before the view is laid out there is nothing to animate, so the glyph is set
            // directly.
            if (animate && heroView.isLaidOut) {
                if (heroView.glyph in displayGlyphs && hero in displayGlyphs) {
                    // Switching between extend and mirror animates the mirror progress.
                    val startProgress = heroView.mirrorProgress
                    heroView.glyph = hero
                    heroView.previousGlyph = null
                    // Fade progress 1 with no previous glyph means no crossfade is drawn.
                    heroView.fadeProgress = 1.0f
                    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    animator.duration = 220L
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.addUpdateListener {
                        val fraction = it.animatedValue as Float
                        heroView.mirrorProgress = startProgress + (mirrorTarget - startProgress) * fraction
                        heroView.invalidate()
                    }
                    animator.start()
                    heroView.animator = animator
                } else {
                    // Any other switch crossfades from the previous glyph.
                    heroView.previousGlyph = heroView.glyph
                    heroView.glyph = hero
                    // Mirror progress is set at once so the new glyph fades in already in its
                    // final state.
                    heroView.mirrorProgress = mirrorTarget
                    heroView.fadeProgress = 0.0f
                    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    animator.duration = 220L
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.addUpdateListener {
                        heroView.fadeProgress = it.animatedValue as Float
                        heroView.invalidate()
                    }
                    animator.start()
                    heroView.animator = animator
                }
            } else {
                heroView.glyph = hero
                heroView.previousGlyph = null
                heroView.mirrorProgress = mirrorTarget
                heroView.fadeProgress = 1.0f
                heroView.invalidate()
            }
        }
        // Recorded only while the card is shown, so the next call compares against the last mode
        // that was displayed.
        currentMode = mode
        binding.captionText.setText(feature.titleRes)

        // Rebuild the check+copy rows; the check glyph is centered on the text line.
        val points = feature.points
        val accent = hero.accentColor
        val list = binding.listLayout
        // Rows are rebuilt on every call, so views from an earlier feature never remain.
        list.removeAllViews()
        val featurePointTextSize = resources.getDimension(R.dimen.connect_hero_point)
        val checkSizePx = resources.getDimensionPixelSize(R.dimen.connect_hero_check)
        val featureRowGap = resources.getDimensionPixelSize(R.dimen.connect_hero_point_gap)
        val featureFirstGap = resources.getDimensionPixelSize(R.dimen.connect_hero_title_gap)
        points.forEachIndexed { index, pointRes ->
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            row.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = if (index == 0) featureFirstGap else featureRowGap }
            val text = TextView(this).apply {
                // getDimension already returns pixels, so the size is applied in PX to avoid
                // scaling it twice.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, featurePointTextSize)
                setTextColor(getColor(R.color.connect_text_secondary))
                breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
                hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
                // Line break styles exist only from API 33.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    TextBreakCompat.applyLineBreakStyle(this)
                }
                setText(pointRes)
            }
            // ascent is negative, so this is the full line height.
            val lineExtentPx = with(text.paint.fontMetricsInt) { descent - ascent }
            val checkGlyph = ImageView(this).apply {
                setImageResource(R.drawable.ic_hero_check)
                imageTintList = ColorStateList.valueOf(accent)
                layoutParams = LinearLayout.LayoutParams(checkSizePx, checkSizePx).apply {
                    marginEnd = dpToPx(8)
                    // Centres the check on the first text line. Example: a 20 px line and a 14 px
                    // check give a 3 px top margin; a check taller than the line gets 0.
                    topMargin = ((lineExtentPx - checkSizePx) / 2).coerceAtLeast(0)
                }
            }
            row.addView(checkGlyph)
            // Zero width with weight 1 makes the text wrap within the width left after the check
            // and its margin.
            row.addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            list.addView(row)
        }
    }

    companion object {
        val windowsOsNames = setOf("windows", "win", "win32", "win64", "windows_nt")
    }

}
