/*
 * Runs the connect hub: it lists desktops reached by USB cable, Wi-Fi or Wi-Fi Direct, and the
 * account's relay devices, and opens a display, remote, webcam or deck session on the one picked.
 * rebuildLocalDevices merges the nearby sources (a JSON probe over TCP, an NSD browse, Wi-Fi
 * Direct peers) into one row per computer. The hub also advertises itself over NSD, with a TCP
 * server taking connect requests from same-account desktops. A connect passes requestConnection's
 * update gate, then launchHost's licence, foreground and update checks. onResume starts discovery,
 * advertising and the refresh loop; onPause and onStop stop them.
 */
package net.obvolia.anydisplay

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.p2p.WifiP2pDevice
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.InputType
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AccountIdentity
import net.obvolia.anydisplay.protocol.AnyDisplayConstants
import net.obvolia.anydisplay.protocol.DeviceDiscoveryTxt
import net.obvolia.anydisplay.protocol.LicenseModules
import net.obvolia.anydisplay.protocol.LicenseTier
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter
import net.obvolia.anydisplay.protocol.ServerAddressResolver
import org.json.JSONObject
import unnamed.*
// imports added for core
import android.graphics.text.LineBreakConfig
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
// imports added for discovery
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
// imports added for wifidirect
// imports added for connect
import okhttp3.WebSocket
// imports added for auth
import android.util.Base64
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.security.SecureRandom
import kotlin.jvm.internal.Ref
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.ResponseTypeValues
// imports added for settings
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.checkbox.MaterialCheckBox
// imports added for update


class ConnectActivity : BaseActivity() {

    /**
     * Shared by every ConnectActivity instance in the process: static view builders, the USB probe
     * and flags such as permissionRequested and DEFAULT_PROFILE that outlive a single activity
     * instance, for example across a rotation.
     */
    companion object {
        var isShowing = false

        /**
         * Lookups here are exact string matches, so a platform value has to be trimmed and
         * lowercased into the same form before it is tested; "Windows" or "darwin " would not
         * match.
         */
        val windowsOsNames = setOf("windows", "win", "win32", "win64", "windows_nt")
        val macOsNames = setOf("macos", "mac", "darwin")

        // Red helper text shown under an input field; hidden until an error is set.
        @JvmStatic
        fun createErrorLabel(activity: ConnectActivity, styler: (TextView) -> Unit, density: Float): TextView {
            val view = TextView(activity)
            view.text = ""
            view.textSize = 12f
            view.setTextColor(Color.parseColor("#D93636"))
            view.setLineSpacing(0f, 1.2f)
            // The styler runs after the base text settings but before the visibility and layout
            // params, so it can change font or colour while the GONE state and the margins set
            // below always win.
            styler(view)
            // GONE, so a hidden label takes no space in the layout.
            view.visibility = View.GONE
            val params = LinearLayout.LayoutParams(-1, -2)
            // The negative top margin tucks the label up under its input, eating into the 10dp
            // bottom margin that createInputField gives the input; at density 2.0 this is -8 px
            // above and 16 px below.
            params.topMargin = -(4f * density).toInt()
            params.bottomMargin = (8f * density).toInt()
            view.layoutParams = params
            return view
        }

        /**
         * A plain bold heading for a settings section, full width with 6dp below it; at density
         * 3.0 the bottom margin is 18 px.
         */
        @JvmStatic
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
        // A row click loads that server into the form; the form views, the status views and the
        // result reporter are passed on so the row listeners can fill, clear and redraw them.
        @JvmStatic
        fun renderSavedTurnServers(
            container: LinearLayout,
            activity: ConnectActivity,
            styler: (TextView) -> Unit,
            activeConfig: TurnSettings,
            density: Float,
            nameInput: EditText,
            urlInput: EditText,
            usernameInput: EditText,
            passwordField: EmailPasswordField,
            enabledCheck: MaterialCheckBox,
            urlErrorView: TextView,
            passwordErrorView: TextView,
            statusView: TextView,
            saveStatusView: TextView,
            statusCallback: ValueBox,
        ) {
            // Old rows are removed first, so calling this again after a save or delete replaces
            // the list instead of appending a second copy.
            container.removeAllViews()
            @Suppress("UNCHECKED_CAST")
            val saved = TurnConfig.loadSavedServers(activity) as List<SavedServer>
            // With nothing saved, a single hint replaces the rows. defaults is 16 (0x10), which
            // lacks bit 8, so addHintText keeps the 13sp size passed here.
            if (saved.isEmpty()) {
                val emptyText = activity.getString(R.string.turn_saved_empty)
                container.addView(addHintText(activity, styler, emptyText, 13f, 16))
                return
            }
            saved.forEachIndexed { index, entry ->
                val url = entry.url
                val username = entry.username
                val label = entry.name
                // A named entry shows its name as title and its host as subtitle; an unnamed one
                // shows the host as title and the username as subtitle. A subtitle that comes out
                // empty (no name and no username) is not added, leaving a one-line row.
                val host = TurnConfig.stripTurnScheme(url)
                val title = if (label.isEmpty()) host else label
                val subtitle = if (label.isNotEmpty()) host else username

                val row = LinearLayout(activity)
                // 0 and 16 are LinearLayout.HORIZONTAL and Gravity.CENTER_VERTICAL, so the text
                // column, the badge and the delete button sit in one vertically centred line.
                row.orientation = 0
                row.gravity = 16
                row.minimumHeight = (52f * density).toInt()
                val verticalPadding = (4f * density).toInt()
                // The end padding is only 2dp because the 48dp delete button that closes the row
                // brings its own touch area.
                row.setPadding((14f * density).toInt(), verticalPadding, (2f * density).toInt(), verticalPadding)
                val rowRipple = ColorStateList.valueOf(Color.parseColor("#1F168FE3"))
                val rowBackground = GradientDrawable()
                rowBackground.cornerRadius = 12f * density
                rowBackground.setColor(-1)
                rowBackground.setStroke((1f * density).toInt(), Color.parseColor("#D8E0E8"))
                // The white, stroked rounded rectangle is the ripple's content and there is no
                // mask, so the touch ripple is clipped to that rounded shape.
                row.background = RippleDrawable(rowRipple, rowBackground, null)
                row.isClickable = true
                row.isFocusable = true
                val rowParams = LinearLayout.LayoutParams(-1, -2)
                // Only rows after the first get a top margin, so the list starts flush with its
                // container and rows are 8dp apart.
                if (index > 0) {
                    rowParams.topMargin = (8f * density).toInt()
                }
                row.layoutParams = rowParams
                // A tap on the row body loads this entry into the form; the delete button has its
                // own listener and consumes its own clicks, so tapping it does not also load the
                // entry.
                row.setOnClickListener(
                    TurnLoadClickListener(
                        entry, usernameInput, activity, urlInput, nameInput, passwordField, enabledCheck,
                        urlErrorView, passwordErrorView, density, saveStatusView, statusView, statusCallback,
                    ),
                )

                val textColumn = LinearLayout(activity)
                textColumn.orientation = 1
                // Width 0 with weight 1 gives the text column all space the badge and the delete
                // button leave, which lets the title and subtitle ellipsize instead of pushing
                // those views off the row.
                textColumn.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                val titleView = TextView(activity)
                titleView.text = title
                titleView.textSize = 15f
                titleView.setTextColor(Color.parseColor("#17212B"))
                val bold = Typeface.DEFAULT_BOLD
                titleView.typeface = bold
                titleView.maxLines = 1
                // A user-given name is cut at its end, while a bare host is cut in the middle so
                // its start and its end both stay readable; the subtitle uses the opposite choice
                // for the same reason.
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

                // The badge appears only for an enabled config with a URL. The active URL is
                // normalized and the username trimmed and capped at 256 characters before
                // comparing, so a saved entry matches only when stored in that same form; an
                // active username "bob " matches a saved "bob".
                val activeUrl = activeConfig.url
                if (activeConfig.enabled && activeUrl.isNotEmpty()) {
                    if (TurnConfig.normalizeUrl(activeUrl) == entry.url &&
                        activeConfig.username.trim().take(256) == username
                    ) {
                        val badge = TextView(activity)
                        badge.text = activity.getString(R.string.turn_in_use)
                        badge.textSize = 11f
                        badge.setTextColor(Color.parseColor("#1E7A4C"))
                        badge.typeface = bold
                        val badgeRadius = 8f * density
                        // The badge's 8dp corner radius doubles as its horizontal padding and as
                        // the gap before it (marginStart below), so changing it changes all three.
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

                val deleteButton = AppCompatImageView(activity)
                deleteButton.setImageResource(R.drawable.ic_cv_delete)
                deleteButton.imageTintList = ColorStateList.valueOf(Color.parseColor("#687887"))
                val deleteRipple = ColorStateList.valueOf(Color.parseColor("#1F17212B"))
                val deleteMask = GradientDrawable()
                // Shape 1 is GradientDrawable.OVAL, so the delete ripple is a circle; the ripple
                // has this mask but no content, leaving the button without a resting background.
                deleteMask.shape = 1
                deleteMask.setColor(-1)
                deleteButton.background = RippleDrawable(deleteRipple, null, deleteMask)
                // The row's title goes into the description, so a screen reader says which server
                // the delete button removes.
                deleteButton.contentDescription = activity.getString(R.string.turn_delete_saved, title)
                deleteButton.scaleType = ImageView.ScaleType.CENTER
                // A 48dp square, the usual minimum touch size; with ScaleType.CENTER the icon
                // stays at its own size in the middle.
                val buttonSize = (48f * density).toInt()
                deleteButton.layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
                deleteButton.setOnClickListener(
                    SavedTurnDeleteListener(
                        activity, entry, statusView, statusCallback, container, styler, activeConfig, density,
                        urlInput, usernameInput, nameInput, passwordField, enabledCheck, urlErrorView,
                        passwordErrorView, saveStatusView,
                    ),
                )
                row.addView(deleteButton)
                container.addView(row)
            }
        }

        // Shows or clears an input's error text and tints the input's border to match.
        @JvmStatic
        fun showFieldError(density: Float, errorView: TextView, input: EditText, message: String?) {
            // Visibility 8 is GONE and 0 is VISIBLE. A null message clears and hides the label;
            // any non-null message, even an empty string, shows it and turns the border to the
            // error colour.
            errorView.text = message ?: ""
            errorView.visibility = if (message == null) 8 else 0
            // Only a GradientDrawable background, as createInputField builds, is re-stroked; with
            // any other background the text still changes but the border stays as it is. The 1dp
            // width matches createInputField so the border does not change thickness.
            val background = input.background as? GradientDrawable
            background?.setStroke(
                (1f * density).toInt(),
                Color.parseColor(if (message == null) "#CBD5E1" else "#D93636"),
            )
        }

        @JvmStatic
        fun showStatusBadge(view: TextView, density: Float, message: String?, success: Boolean) {
            // A null message hides the badge and leaves its old text. Otherwise a fresh rounded
            // background is made on each call, so the badge shares no drawable with another view,
            // and success only picks which of the two colour pairs is used.
            if (message == null) {
                view.visibility = 8
                return
            }
            view.text = message
            view.setTextColor(Color.parseColor(if (success) "#1E7A4C" else "#C2343A"))
            val background = GradientDrawable()
            background.cornerRadius = 10f * density
            background.setColor(Color.parseColor(if (success) "#E6F4EC" else "#FCE9EA"))
            view.background = background
            view.visibility = 0
        }

        // A blank host key falls back to the virtual display mode.
        @JvmStatic
        fun updateDisplayModeLabel(activity: ConnectActivity, hostKey: String, view: TextView) {
            // The "remote_display_mode" preferences map a host key to a Boolean, true meaning
            // virtual; an unknown key also reads as virtual. launchHost reads the same file and
            // key for the remote privacy extra, so this label and the launched session agree.
            val virtual =
                if (!hostKey.isBlank()) {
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

        @JvmStatic
        fun turnErrorMessage(activity: ConnectActivity, error: TurnUrlError?): String? =
            when (error) {
                null -> null
                TurnUrlError.EMPTY -> activity.getString(R.string.turn_err_empty)
                TurnUrlError.SCHEME -> activity.getString(R.string.turn_err_scheme)
                TurnUrlError.HOST -> activity.getString(R.string.turn_err_host)
                TurnUrlError.PORT -> activity.getString(R.string.turn_err_port)
                TurnUrlError.TRANSPORT -> activity.getString(R.string.turn_err_transport)
            }

        /**
         * Returns null unless the intent carries "anydisplay_desktop_request" set to true. A
         * missing machine id becomes "", a missing mode "extend", and the tier is passed on as it
         * is, possibly null.
         */
        fun desktopRequestFrom(intent: Intent?): DesktopRequest? {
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
         * The connect timeout is the separate 1500 ms literal below; this value is the read
         * timeout, so a host that accepts but never replies costs about 3.5 s at most.
         */
        private const val USB_PROBE_TIMEOUT_MS = 2000

        /**
         * A blocking network call that waits on connect and readLine, so callers run it off the
         * main thread (verifyHostLicense uses Dispatchers.IO). Every failure, including a refused
         * connection, a timeout and malformed JSON, ends in the catch and returns null, the same
         * as a missing or wrong reply.
         */
        @JvmStatic
        fun probeUsbHost(host: String): UsbProbeResult? {
            return try {
                Socket().use { socket ->
                    // The port is a setting (anydisplay.host.port) so runs here can point at a
                    // stand-in; the desktop's own port is the default.
                    socket.connect(InetSocketAddress(host, Integer.getInteger("anydisplay.host.port", USB_DIRECT_PORT)), 1500)
                    // Set after connect, so it applies to the read only; a silent host raises a
                    // SocketTimeoutException after 2 s, which the outer catch turns into null.
                    socket.soTimeout = USB_PROBE_TIMEOUT_MS

                    // Send probe request
                    val probe = JSONObject()
                    probe.put("type", "probe")
                    // The request is one JSON object ended by a newline, and the reply is read the
                    // same way as one line; a reply spread over several lines would be cut at the
                    // first.
                    socket.getOutputStream().write((probe.toString() + "\n").toByteArray())
                    socket.getOutputStream().flush()

                    // Read server-info response
                    val response = socket.getInputStream().bufferedReader().readLine()
                    // readLine gives null when the host closes the connection without sending
                    // anything.
                    if (response == null) {
                        Log.w("UsbProbe", "No response")
                        return@use null
                    }

                    val info = JSONObject(response)
                    if (info.optString("type") != "server-info") {
                        Log.w("UsbProbe", "Unexpected type: ${info.optString("type")}")
                        return@use null
                    }

                    // Absent keys fall back to defaults: orientation counts as supported at 1 or
                    // more, login only at exactly 1, and platform, mid, aid and asub become null
                    // when blank. For example {"type":"server-info","orientation":2} gives name
                    // "USB Direct", orientation true, deck false and login false.
                    UsbProbeResult(
                        info.optString("name", "USB Direct"),
                        LicenseTier.normalize(info.optString("tier", "")),
                        LicenseModules.parse(info, "modules"),
                        info.optBoolean("deck", false),
                        info.optInt("orientation", 0) >= 1,
                        info.optString("platform").trim().ifEmpty { null },
                        info.optString("mid").trim().ifEmpty { null },
                        info.optInt("login", 0) == 1,
                        info.optString("aid").trim().ifEmpty { null },
                        info.optString("asub").trim().ifEmpty { null },
                    )
                }
            } catch (e: Exception) {
                Log.e("UsbProbe", "Probe failed: ${e.message}")
                null
            }
        }
        /**
         * Kept in the companion, so after one permission request in this process startWifiDirect
         * does not launch the system prompt again, even from a new activity instance; it shows a
         * snackbar instead.
         */
        @JvmField
        var permissionRequested = false

        /** The app update state, shared by every instance; a forced update blocks every connect. */
        @JvmField
        val DEFAULT_PROFILE = SharedState()

        @JvmStatic
        fun addDevice(
            map: LinkedHashMap<String, DeviceGroup>,
            activity: ConnectActivity,
            displayName: String,
            registryKey: String?,
            action: LocalRoute,
        ) {
            val name = displayName.trim().ifEmpty { activity.getString(R.string.usb_direct_label) }
            val key = name.replace('\u00A0', ' ')
                .lowercase()
                .replace("\\s+".toRegex(), " ")
            val entry = map.getOrPut(key) { DeviceGroup(name, registryKey, ArrayList()) }
            // A non-blank registry key replaces the group's key, so when several routes of one
            // group carry keys the last one added wins; a null or blank key leaves the earlier one
            // in place.
            if (!registryKey.isNullOrBlank()) entry.key = registryKey
            entry.items.add(action)
        }

        /**
         * Selected: bold label and a white (-1) icon on a full accent circle. Unselected: an
         * accent icon on the accent at alpha 41 of 255, about 16% opacity.
         */
        @JvmStatic
        fun setTabSelected(tab: TabBinding, color: Int, selected: Boolean) {
            (tab.root as LinearLayout).isSelected = selected
            val icon = tab.icon as ImageView
            icon.backgroundTintList = ColorStateList.valueOf(if (selected) color else ColorUtils.setAlphaComponent(color, 41))
            icon.imageTintList = ColorStateList.valueOf(if (selected) -1 else color)
            (tab.label as TextView).typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        /**
         * Only the descendants change; the group itself keeps its enabled state. The walk is
         * depth-first, so nested layouts are switched down to their leaves.
         */
        @JvmStatic
        fun setEnabledRecursive(group: ViewGroup, enabled: Boolean) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                child.isEnabled = enabled
                if (child is ViewGroup) {
                    setEnabledRecursive(child, enabled)
                }
            }
        }

        @JvmStatic
        fun bindMenuRow(row: MenuRowBinding, iconRes: Int, titleRes: Int, action: () -> Unit) {
            row.icon.setImageResource(iconRes)
            row.title.setText(titleRes)
            row.root.setOnClickListener { action() }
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
            action: (() -> Unit)?,
            defaults: Int,
        ) {
            // Worked case: showModuleRequiredDialog passes 48 (0x30). Bit 0x10 is set, so
            // destructive is false; 0x20 is set, so the message argument is dropped and messageRes
            // shows; 0x40 is clear, so the retry action is kept and the cancel button appears.
            // With 0 every argument is used as given and the notice is destructive.
            val destructive = (defaults and 0x10) == 0
            val text = if ((defaults and 0x20) != 0) null else message
            val onConfirm = if ((defaults and 0x40) != 0) null else action
            // Checked before any view work: showing a dialog on the window of a finishing or
            // destroyed activity throws, so the notice is skipped instead.
            if (activity.isFinishing || activity.isDestroyed) return
            val view = activity.layoutInflater.inflate(R.layout.dialog_app_notice, null)
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            // A transparent window background lets the layout's own drawable give the dialog its
            // shape.
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog.window?.let { window ->
                val width = activity.dpToPx(340)
                val maxWidth = activity.resources.displayMetrics.widthPixels - activity.dpToPx(56)
                // The width is 340dp capped at the screen width minus 56dp; a 360dp-wide screen at
                // density 2.0 gives 680 px against 720 - 112 = 608 px, so 608 px is used.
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
                // Custom text is start-aligned and, from API 33, broken at phrase boundaries;
                // resource text keeps the layout's own alignment.
                messageView.gravity = Gravity.START
                if (Build.VERSION.SDK_INT >= 33) {
                    messageView.lineBreakWordStyle = LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE
                }
            } else {
                messageView.setText(messageRes)
            }
            val primary = view.findViewById<TextView>(R.id.noticePrimary)
            if (destructive) {
                primary.setBackgroundResource(R.drawable.bg_app_notice_destructive)
            }
            primary.setText(buttonRes)
            primary.setOnClickListener(ClickDispatcher(dialog, onConfirm, 6.toByte()))
            val cancel = view.findViewById<TextView>(R.id.noticeCancel)
            // Without a confirm action there is nothing to cancel, so the primary button stands
            // alone.
            cancel.visibility = if (onConfirm == null) View.GONE else View.VISIBLE
            cancel.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }

        // Bit 8 of defaults selects the default text size of 14sp.
        @JvmStatic
        fun addHintText(activity: ConnectActivity, container: (TextView) -> Unit, text: String, textSize: Float, defaults: Int): TextView {
            // When bit 8 of defaults is set, 14sp replaces the textSize argument;
            // renderSavedTurnServers passes 16, which leaves 13sp. The container callback runs
            // last, after the base colour and line spacing, so it can override them.
            val size = if ((defaults and 8) != 0) 14.0f else textSize
            val view = TextView(activity)
            view.text = text
            view.textSize = size
            view.setTextColor(Color.parseColor("#687887"))
            view.setLineSpacing(0.0f, 1.2f)
            container(view)
            return view
        }
    }

    // Screen, account and mode
    lateinit var binding: ScreenBinding
    /**
     * Created in onCreate and shut down in onDestroy; its isSignedIn() result chooses between the
     * signed-in and signed-out branch of most UI updates below.
     */
    lateinit var authManager: AuthManager
    @JvmField
    var account: AuthSettings? = null
    /**
     * The selected tab. refreshState, tabFor, openTarget and updateVisibility branch on
     * mode.ordinal, so the declaration order of ConnectMode is part of this class's behaviour and
     * cannot change without updating them.
     */
    @JvmField
    var mode: ConnectMode = ConnectMode.DISPLAY
    /** The mode whose hero card was shown last; updateHeroCard animates only within one mode. */
    var currentMode: ConnectMode? = null
    /** Display variant chosen on the Display tab ("extend" or "mirror"). */
    var connectionMode: String? = null
    var desktopMode: String = "extend"
    var currentProvider: String? = null
    var currentLanguage: String = ""
    var errorMessage: String? = null
    var pendingProfile: DesktopRequest? = null
    var desktopRequest: DesktopRequest? = null

    // Lifecycle and screen flags
    var paused = false
    var isForeground = false
    var initialized = false
    var contentLoaded = false
    @JvmField
    var authEnabled = false
    var autoStart = false
    var autoConnect = false
    var busy = false
    var awaitingAuth = false
    var awaitingPermission = false
    var fetching = false
    // The pieces name the account-load flag two ways; both are accountLoading.
    var isLoadingAccount by this::accountLoading
    @JvmField
    var accountLoading = false
    var remoteLoading = false
    var nearbyActive = false
    var hasLanPeers = false
    var hasEmptyHint = false
    var cameraView = false
    var cameraUnsupported = false
    @JvmField
    var cameraShareActive = false
    var updateCheckDone = false
    var updateChecked = false
    var connecting = false
    var anywhereConnecting = false
    var directConnecting = false
    @JvmField
    var wideLayout = false
    var sidebarVisible = false
    var ignoreToggleChange = false
    var programmaticHostEdit = false
    var devicesLoaded = false
    var cachedLicense: Boolean? = null
    /**
     * The isCameraReady() value a licensed list load was started with; refreshState compares it
     * with the current value and clears the loaded devices when the camera-view list and the
     * remote list swap. null means no list is loaded.
     */
    var cachedTurnRequired: Boolean? = null
    /**
     * Width of the inline connection-type selector, measured on the first inline layout and reused
     * for every later row; 0 means not measured yet.
     */
    var cachedRowWidth = 0
    /** The last layout applied by [updateCardLayout]; true when the cards sit side by side. */
    var lastWideLayout: Boolean? = null

    // Incremented on every refresh() call; the device-list load captures the value it was started
    // with.
    var generation = 0L

    // Dialogs and popups
    @JvmField
    var popupWindow: PopupWindow? = null
    @JvmField
    var progressDialog: Dialog? = null
    var bottomSheet: Dialog? = null
    var accountHelper: ActionResult? = null
    var updateCheckSnackbar: Snackbar? = null
    var dialogController: MenuTarget? = null
    /**
     * The latest connect request made before the update check finished; flushPendingConnection
     * launches it and clears the field.
     */
    var pendingConnection: PendingConnection? = null

    // Discovery (NSD browse) and advertising (NSD register + embedded TCP server)
    @JvmField
    var nsdManager: NsdManager? = null
    @JvmField
    var discovering = false
    @JvmField
    var advertising = false
    /**
     * State of the NSD browse: startDiscovery and beginServiceDiscovery move it out of IDLE,
     * stopDiscovery moves it to STOPPING, and a call that throws puts it straight back to IDLE so
     * the next start can try again.
     */
    @JvmField
    var connectionState = ServiceState.IDLE
    /**
     * State of the own NSD registration: startDiscovery(port) moves IDLE to REGISTERING,
     * stopAdvertising moves it to UNREGISTERING, and a rejected call resets it to IDLE.
     */
    @JvmField
    var registrationState = RegistrationState.IDLE
    var lastServiceName: String? = null
    var lastServiceHost: String? = null
    var lastServiceAddress: String? = null
    var serverSocket: ServerSocket? = null
    /**
     * The coroutine running runEmbeddedReceiver; cancelling it alone does not wake a blocked
     * accept(), which is why onStop and onDestroy close serverSocket as well.
     */
    var serverJob: Job? = null
    /**
     * The refresh loop started in onResume; onPause cancels it, so it runs only while the hub is
     * resumed.
     */
    var inputFlow: Job? = null
    /**
     * The licensed device-list load started by refresh; refreshState cancels it when the tab
     * leaves the list, and onStop and onDestroy cancel it too.
     */
    var pendingJob: Job? = null
    /**
     * The one delayed discovery retry; each scheduler removes the previous runnable before posting
     * a new one, so at most one is queued.
     */
    @JvmField
    var pendingAction: Runnable? = null
    /**
     * The same listener objects must be passed to register and unregister, and to discover and
     * stop, because NsdManager identifies a running request by its listener; so they are fields
     * created once per activity.
     */
    val registrationListener = NsdRegistrationCallbacks(this)
    @JvmField
    val discoveryListener = ServiceDiscoveryListener(this)

    /**
     * Main-thread handler for the delayed discovery tasks; stopDiscovery removes what was posted
     * on it.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Runnables posted on handler per discovered host; stopDiscovery removes each of them from the
     * handler and then empties the map.
     */
    @JvmField
    val hosts = LinkedHashMap<String, Runnable>()

    /**
     * A main-thread scope with a SupervisorJob, so one failing child (a probe, the accept loop,
     * the update check) does not cancel the others; onDestroy cancels the whole scope. Account and
     * relay work use lifecycleScope instead.
     */
    @JvmField
    val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Local hosts: USB, Wi-Fi and Wi-Fi Direct
    lateinit var localDeviceAdapter: LocalDeviceAdapter
    lateinit var wifiDirect: WifiDirectController
    var wifiDirectEnabled = false
    var usbIsPro = false
    var usbIsAdFree = false
    var usbConnected = false
    var usbModules: Set<String>? = null
    var usbHostName: String? = null
    var usbPlatform: String? = null
    var usbHostId: String? = null
    var usbAccountLinked = false
    /**
     * Wi-Fi Direct desktops that answered a probe, and below them the peer devices keyed by host
     * address; rebuildLocalDevices pairs each host with its device by that address.
     */
    val wifiDirectHosts = ArrayList<ServerInfo>()
    val wifiDirectDevices = LinkedHashMap<String, WifiP2pDevice>()
    val localDevices = ArrayList<DeviceGroup>()

    /** Joined form of [localDevices], compared to skip redundant adapter refreshes. */
    var localDevicesSignature: String? = null
    /**
     * Whether a host supports orientation, keyed by host address; launchHost reads it with ==
     * true, so an unknown host counts as not supporting it.
     */
    val hostSupportsOrientation = LinkedHashMap<String, Boolean>()
    /**
     * Per host address, the key launchHost passes to a remote session as its display-mode key;
     * openTarget fills it.
     */
    val hostDisplayModeKeys = LinkedHashMap<String, String>()
    /**
     * Machine ids of the signed-in account's licence; loadAccount fills the set and sign-out
     * clears it. Both same-account checks and the advertised TXT record read it.
     */
    @JvmField
    var accountMachineIds: Set<String> = emptySet()
    var activeKeys: Set<String> = emptySet()

    // Anywhere (relay) devices
    lateinit var remoteAdapter: RemoteConnectionsAdapter
    lateinit var serverAdapter: RecyclerView.Adapter<*>
    var cameraAdapter: RemoteConnectionsAdapter? = null
    /** The desktops found on the Wi-Fi (NSD browse, then a probe); rebuildLocalDevices lists them. */
    @JvmField
    val deviceList = ArrayList<ServerInfo>()
    /**
     * The relay devices shown in the remote list, and the same devices by key; refresh and
     * refreshState clear both together, and connectAnywhere looks devices up by key.
     */
    val devices = ArrayList<RemoteDevice>()
    val itemsByKey = LinkedHashMap<String, RemoteDevice>()
    val deviceCache = LinkedHashMap<String, String>()

    val discoveredHosts = LinkedHashMap<String, DeviceGroup>()

    /**
     * Resolved on the first getPrefs() call; it holds the saved tab under "menu" and the
     * "camera_view" flag among other keys.
     */
    val prefsLazy: Lazy<SharedPreferences> = lazy { CameraViewCallback(this, 8).invoke() as SharedPreferences }
    val keyProfileStore: KeyProfileStore by lazy { KeyProfileStore(this) }

    /**
     * Registered while the activity is being constructed: activity-result launchers have to be
     * registered before the activity reaches STARTED, so this cannot move into a later callback.
     */
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForResult(AuthResultHandler(this, 1.toByte())::onActivityResult, ActivityResultContracts.RequestPermission())

    /**
     * One entry per tab with its accent, icon, strings and bottom-navigation id. menuEntryFor uses
     * first{}, so a ConnectMode without an entry here throws when selected. The settings entry has
     * 0 for its subtitle.
     */
    val menuEntries =
        listOf(
            MenuEntry(ConnectMode.DISPLAY, Color.parseColor("#3B82F6"), R.drawable.ic_nav_display, R.string.menu_display, R.string.menu_display_sub, R.string.menu_display_desc, R.id.nav_display),
            MenuEntry(ConnectMode.REMOTE, Color.parseColor("#8B5CF6"), R.drawable.ic_nav_remote, R.string.menu_remote, R.string.menu_remote_sub, R.string.menu_remote_desc, R.id.nav_remote),
            MenuEntry(ConnectMode.CAMERA, Color.parseColor("#EC4899"), R.drawable.ic_nav_camera, R.string.menu_camera, R.string.menu_camera_sub, R.string.menu_camera_desc, R.id.nav_camera),
            MenuEntry(ConnectMode.DECK, Color.parseColor("#F59E0B"), R.drawable.ic_nav_deck, R.string.menu_deck, R.string.menu_deck_sub, R.string.menu_deck_desc, R.id.nav_deck),
            MenuEntry(ConnectMode.SETTINGS, Color.parseColor("#8E8E93"), R.drawable.ic_nav_settings, R.string.menu_settings, 0, R.string.menu_settings_desc, R.id.nav_settings),
        )

    /**
     * Pairs of tag and native name for the language picker. currentLanguageTag matches only the
     * bare language against the first element, so the "zh-CN" and "zh-TW" entries are reached
     * through its Chinese branch instead.
     */
    @JvmField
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

    /**
     * Teardown goes list load, dialogs, auth service, then the framework call. Advertising and the
     * server socket are stopped again after it; when onStop already ran, these steps find little
     * left to do.
     */
    override fun onDestroy() {
        pendingJob?.cancel()
        pendingJob = null
        contentLoaded = false
        bottomSheet?.dismiss()
        progressDialog?.dismiss()
        progressDialog = null
        authManager.shutdown()
        super.onDestroy()
        stopAdvertising()
        // Closing the socket makes a blocked accept() throw, which ends runEmbeddedReceiver's
        // loop; an error from close is ignored because the socket is dropped anyway.
        try {
            serverSocket?.close()
        } catch (ignored: Throwable) {
        }
        serverSocket = null
        serverJob?.let { it.cancel() }
        serverJob = null
        val wifi = wifiDirect
        // The receiver is unregistered only when onResume registered it, because unregistering an
        // unknown receiver throws IllegalArgumentException; the flags are reset so a later
        // registration starts clean.
        if (wifi.registered) {
            try {
                wifi.context.unregisterReceiver(wifi.receiver)
            } catch (ignored: Throwable) {
            }
            wifi.reset()
            wifi.discovering = false
            wifi.registered = false
        }
        // The Wi-Fi P2P channel is closed and dropped after the receiver that reports on it is
        // gone.
        wifi.channel?.close()
        wifi.channel = null
        // Cancelling the scope ends every coroutine launched on it: the refresh loop, the accept
        // loop, update checks and group-owner probes.
        coroutineScope.cancel()
    }

    /**
     * setIntent makes later getIntent() calls see this request. A desktop request is parked in
     * pendingProfile; only a signed-in account is loaded right away, otherwise the request waits
     * there.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        desktopRequestFrom(intent)?.let { request ->
            pendingProfile = request
            if (authManager.isSignedIn()) refreshAccount()
        }
    }

    /**
     * Stops the NSD browse, the Wi-Fi Direct peer search and the refresh loop; the NSD
     * registration and the server keep running until onStop.
     */
    override fun onPause() {
        super.onPause()
        // launchHost opens a session only while the hub is in the foreground.
        isForeground = false
        stopDiscovery()
        val wifi = wifiDirect
        val manager = wifi.manager
        if (manager != null) {
            val channel = wifi.channel
            if (channel != null) {
                manager.stopPeerDiscovery(channel, null)
            }
        }
        inputFlow?.let { it.cancel() }
        inputFlow = null
    }

    /**
     * Order matters: the foreground flag is set first, then discovery and advertising restart,
     * then Wi-Fi Direct, the refresh loop and the update check, and last any connection stashed
     * earlier is flushed.
     */
    override fun onResume() {
        super.onResume()
        isForeground = true
        startDiscovery()
        // Cleared here so an anywhere connect that was under way when the hub was left does not
        // keep blocking new ones after returning.
        anywhereConnecting = false
        updateAuthUi()
        // A signed-in account is loaded again, so a licence or sign-out from elsewhere shows.
        if (authManager.isSignedIn()) refreshAccountState()

        // The nearby servers are found again from scratch.
        deviceList.clear()
        serverAdapter.notifyDataSetChanged()
        updateEmptyState()
        // Registers the hub on NSD again and opens the server if needed; an already open server
        // socket is reused with its port.
        startConnectFlow()

        val wifi = wifiDirect
        val receiver = wifi.receiver
        // Registered once and kept across onPause; only onDestroy unregisters it, so peer and
        // group changes still arrive while the hub is paused or stopped.
        if (!wifi.registered && wifi.isSupported()) {
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.p2p.STATE_CHANGED")
            filter.addAction("android.net.wifi.p2p.PEERS_CHANGED")
            filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")
            filter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED")
            val context = wifi.context
            // From API 33 RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to
            // the receiver; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            wifi.registered = true
        }
        if (wifiDirect.isSupported()) {
            // A group formed while paused is picked up through its connection info.
            val manager = wifiDirect.manager
            val channel = wifiDirect.channel
            if (manager != null && channel != null) {
                manager.requestConnectionInfo(channel, ConnectionInfoHandler(wifiDirect, 0.toByte()))
            }
        }
        // Peers are searched here only when the permission is already granted; startWifiDirect
        // below is what asks for it, and only once Wi-Fi Direct is switched on.
        if (Build.VERSION.SDK_INT >= 33) {
            if (wifiDirect.isSupported() &&
                ContextCompat.checkSelfPermission(this, "android.permission.NEARBY_WIFI_DEVICES") == 0
            ) {
                wifiDirect.discoverPeers()
            }
        }
        // startWifiDirect does nothing until the user has turned Wi-Fi Direct on through
        // onConnectClicked.
        startWifiDirect()

        // Any previous loop is cancelled first, so only one USB and server refresh loop runs at a
        // time.
        inputFlow?.let { it.cancel() }
        inputFlow = coroutineScope.launch { ServerRefreshCoroutine(this@ConnectActivity).run(this) }

        // A signed-out user gets the remote list reset now; for a signed-in one the
        // refreshAccountState call above loads the account first.
        if (!authManager.isSignedIn()) refresh(true)
        maybeRefreshUpdates(false)
        // Posted rather than run, so it executes after onResume has returned.
        handler.post(ConnectActivityTask(this, 3))
        flushPendingConnection()
    }

    /**
     * Advertising stops and the server socket closes, so the next onResume opens a new server on a
     * fresh port; the list load is cancelled and contentLoaded reset.
     */
    override fun onStop() {
        pendingJob?.cancel()
        pendingJob = null
        contentLoaded = false
        stopAdvertising()
        try {
            serverSocket?.close()
        } catch (ignored: Throwable) {
        }
        serverSocket = null
        serverJob?.let { it.cancel() }
        serverJob = null
        super.onStop()
    }

    /**
     * Replaces any queued retry with a new one 10 000 ms later, so repeated calls push the retry
     * back instead of stacking several.
     */
    fun scheduleRetry() {
        pendingAction?.let { handler.removeCallbacks(it) }
        pendingAction = ConnectActivityTask(this, 1).also {
            handler.postDelayed(it, 10000L)
        }
    }

    /**
     * Returns quietly when called before onCreate has bound the views.
     */
    fun setMenu(selected: ConnectMode, persist: Boolean) {
        if (!::binding.isInitialized) return
        mode = selected
        // Only user choices are persisted; onCreate and updateLayout pass false so restoring or
        // re-laying out does not write the preference.
        if (persist) getPrefs().edit().putString("menu", selected.id).apply()
        val row = menuEntryFor(selected)
        // mode is already set, so the item-selected listener this assignment fires finds it.mode
        // == mode and does not call setMenu again; the check also skips the call when the item is
        // already selected.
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
        // refreshState recomputes authEnabled, starts or stops the remote list for the new tab and
        // then updates visibility.
        refreshState()
        localDeviceAdapter.notifyDataSetChanged()
        remoteAdapter?.notifyDataSetChanged()
        binding.scrollContainer.scrollTo(0, 0)
    }

    /**
     * The preference is written before the equality check, so it is saved even when the value does
     * not change.
     */
    fun setCameraView(value: Boolean, persist: Boolean, updateList: Boolean) {
        if (persist) getPrefs().edit().putBoolean("camera_view", value).apply()
        if (value == cameraView) return
        cameraView = value
        val buttonId =
            if (value) R.id.buttonSegmentCameraView else R.id.buttonSegmentCameraShare
        if (binding.modeToggle.checkedButtonId != buttonId) {
            // ignoreToggleChange keeps the modeToggle listener from calling setCameraView again
            // while the button is checked from code.
            ignoreToggleChange = true
            binding.modeToggle.check(buttonId)
            ignoreToggleChange = false
        }
        // onCreate passes false because setMenu runs right after it and refreshes the tabs, the
        // list and the state once.
        if (updateList) {
            updateSegmentTitles()
            remoteAdapter?.notifyDataSetChanged()
            refreshState()
            binding.scrollContainer.scrollTo(0, 0)
        }
    }

    fun showUpdateDialog(release: AppRelease) {
        val dialog = AlertDialog.Builder(this)
        val required = release.required
        dialog.setTitle(
            if (required) {
                R.string.direct_update_required_title
            } else {
                R.string.direct_update_title
            }
        )
        dialog.setMessage(getString(
            if (required) {
                R.string.direct_update_required_message
            } else {
                R.string.direct_update_message
            },
            release.version
        ))
        // For an optional update this listener runs and AlertDialog then dismisses the dialog; for
        // a required one the click is replaced after show() below.
        dialog.setPositiveButton(R.string.download_update, ConnectDialogClickListener(release, this, 0))
        // A required update gets no cancel button, no cancel listener and can't be cancelled, so
        // the dialog can't be dismissed without downloading. Cancelling an optional one skips
        // that release.
        if (!required) {
            dialog.setNegativeButton(android.R.string.cancel) { _, _ -> DEFAULT_PROFILE.remember(release) }
            dialog.setOnCancelListener { DEFAULT_PROFILE.remember(release) }
        }
        // With setCancelable(false) the back key and outside taps cannot close a required update
        // dialog.
        dialog.setCancelable(!required)
        dialog.create().apply {
            setOnDismissListener(ConnectDismissListener(this@ConnectActivity, 0))
            show()
            // Replaced after show(), because the button only exists once the dialog is shown;
            // clicks then open the download link and leave the dialog up.
            if (required) {
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ClickDispatcher(this@ConnectActivity, release.url, 5))
            }
            // The dialog is kept in bottomSheet, which refreshUpdateDialog reads to tell whether
            // an update dialog is still showing.
            bottomSheet = this
        }
    }

    fun refreshUpdateDialog() {
        // Falls back to the optional offer wrapped as IdleState when no forced update is set.
        val updateState: ActionResult? = DEFAULT_PROFILE.action
            ?: DEFAULT_PROFILE.data.action?.let { IdleState(it) }
        // accountHelper holds the update state last shown. A changed state, such as an optional
        // offer replaced by a forced update, closes the old dialog first; the same state with its
        // dialog closed is shown again on a later call.
        if (accountHelper != updateState) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        val current = bottomSheet
        // Nothing is shown with no update pending, while a dialog is already up, or when the
        // activity is not resumed or is finishing; accountHelper is set only after these checks,
        // so a skipped call is tried again on the next one.
        if (updateState == null || (current != null && current.isShowing) ||
            !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || isFinishing
        ) return
        accountHelper = updateState
        when (updateState) {
            is ConnectedState -> showUpdateDialog(updateState.release)
            is BlockedInstall -> {
                // Only an HTTPS link to the Play Store is offered as a store button.
                val storeUrl = runCatching {
                    val uri = URI(updateState.storeUrl.trim())
                    if (uri.scheme == "https" && uri.host == "play.google.com") uri.toString() else null
                }.getOrNull()
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(R.string.direct_update_required_title)
                dialog.setMessage(
                    R.string.direct_update_temporarily_unavailable
                )
                dialog.setPositiveButton(R.string.retry) { _, _ -> maybeRefreshUpdates(true) }
                if (storeUrl != null) {
                    // Added with a null listener and given ClickDispatcher after show(), because a
                    // listener set through the builder would close the dialog after each click.
                    dialog.setNeutralButton(R.string.direct_update_open_store, null)
                }
                // With no cancel path, the dialog only closes through Retry; the store button
                // leaves it up.
                dialog.setCancelable(false)
                dialog.create().apply {
                    setOnDismissListener(ConnectDismissListener(this@ConnectActivity, 1))
                    show()
                    if (storeUrl != null) {
                        getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                            ClickDispatcher(this@ConnectActivity, storeUrl, 5)
                        )
                    }
                    bottomSheet = this
                }
            }

            is IdleState -> updateState.release?.let(::showUpdateDialog)
        }
    }

    fun refreshState() {
        // Pull-to-refresh is only available on the modes with ordinal 1 and 2.
        val wasReady = when (mode.ordinal) {
            1 -> cameraUnsupported || hasLanPeers
            2 -> cameraView
            else -> false
        }
        // turnChanged catches a switch between the camera-view list and the remote list while both
        // count as ready: the cached devices belong to the other list, so they are dropped and
        // cachedTurnRequired reset before loading again.
        val turnChanged = wasReady && cachedTurnRequired != null &&
                cachedTurnRequired != isCameraReady()
        if (turnChanged) {
            devices.clear(); itemsByKey.clear(); remoteAdapter.notifyDataSetChanged()
            hasEmptyHint = false; cachedTurnRequired = null
        }
        // Example: on the remote tab (ordinal 1) with hasLanPeers set by the sort toggle, wasReady
        // is true; if authEnabled was false, refresh is true and refresh(true) loads the list. On
        // a tab where wasReady is false, a running load is stopped instead.
        val refresh = wasReady != authEnabled || turnChanged
        authEnabled = wasReady

        binding.swipeRefresh.isEnabled = wasReady
        if (wasReady) {
            if (refresh) refresh(true) else updateAccountState()
        } else {
            binding.swipeRefresh.isRefreshing = false
            // Leaving a list tab cancels its load and clears fetching, so the card does not keep a
            // fetch state from the tab left behind.
            pendingJob?.cancel(); pendingJob = null
            fetching = false
        }
        updateVisibility()
    }

    /**
     * The trial tier gets its own colour pair; any other value, null included, uses the app's
     * select and secondary-text colours. A 999 px radius rounds the badge into a pill at any
     * height.
     */
    fun styleBadge(view: TextView, badgeTier: String?) {
        val colors = if (badgeTier == "trial") {
            val bg = Color.parseColor("#2934C759")
            val fg = Color.parseColor("#1E9E47")
            Pair(bg, fg)
        } else {
            val bg = getColor(R.color.connect_select)
            val fg = getColor(R.color.connect_text_secondary)
            Pair(bg, fg)
        }
        val bg = (colors.first as Number).toInt()
        val fg = (colors.second as Number).toInt()
        view.background = GradientDrawable().apply {
            cornerRadius = 999f
            setColor(bg)
        }
        view.setTextColor(fg)
    }

    /**
     * Moves the shared controls group between the row's inline container and the row root, on its
     * own line below, then sizes the type selector and the action button for that placement.
     */
    fun layoutRowControls(row: RowViews, inline: Boolean) {
        val controls = row.controls
        val actionButton = row.actionButton
        val typeSelector = row.typeSelector
        val target: ViewGroup = if (inline) row.inlineContainer else row.root
        // addView throws when the child still has a parent, so the group is detached first; when
        // it already sits in the target nothing moves.
        if (controls.parent !== target) {
            (controls.parent as? ViewGroup)?.removeView(controls)
            target.addView(controls)
        }
        val height = resources.getDimensionPixelSize(R.dimen.connect_row_control_height)
        if (inline) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.marginStart = dpToPx(12)
            controls.layoutParams = params
            var width = cachedRowWidth
            if (width <= 0) {
                // Wide enough for the longest connection type label plus the end icon.
                val widest = Transport.entries.maxOf { typeSelector.paint.measureText(transportLabel(it)) }
                // Index 2 of the relative compound drawables is the end drawable; without one a
                // 16dp icon width is assumed.
                val endDrawable = typeSelector.compoundDrawablesRelative[2]
                val iconWidth = endDrawable?.intrinsicWidth ?: dpToPx(16)
                val textWidth = ceil(widest).toInt()
                // Example: paddings of 12 px each, a widest label of 80.4 px rounded up to 81, a 6
                // px drawable padding, a 24 px icon and 4dp at density 1.0 give 12 + 81 + 12 + 6 +
                // 24 + 4 = 139 px.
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
        typeSelector.layoutParams = LinearLayout.LayoutParams(0, height, 1.0f)
        actionButton.layoutParams = LinearLayout.LayoutParams(0, height, 1.0f)
    }

    /**
     * Does nothing while discovery is already on. STARTING and STOPPING are left alone because an
     * NSD callback is still due to settle the state; ACTIVE hands over to onDiscoveryActive.
     */
    fun startDiscovery() {
        if (!discovering) {
            discovering = true
            nsdManager = getSystemService(Context.NSD_SERVICE) as NsdManager
            refreshDiscoveryUi()
            when (connectionState) {
                ServiceState.IDLE -> beginServiceDiscovery()
                ServiceState.STARTING -> {}
                ServiceState.ACTIVE -> onDiscoveryActive()
                ServiceState.STOPPING -> {}
            }
        }
    }

    /**
     * NsdManager rejects a listener that is already in use, so a browse is started only from IDLE.
     * A call that throws goes back to IDLE and posts one retry in 1000 ms, replacing any queued
     * retry.
     */
    fun beginServiceDiscovery() {
        if (!discovering || connectionState != ServiceState.IDLE) return
        connectionState = ServiceState.STARTING
        runCatching {
            nsdManager?.discoverServices("_anydisplay._tcp", NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        }.onFailure {
            connectionState = ServiceState.IDLE
            pendingAction?.let { handler.removeCallbacks(it) }
            pendingAction = ConnectActivityTask(this, 2.toByte())
            handler.postDelayed(pendingAction!!, 1000L)
        }
    }

    /**
     * The state stays STOPPING until the listener reports the stop; only when stopServiceDiscovery
     * throws does it go straight back to IDLE, so a later startDiscovery can begin a new browse.
     */
    fun stopDiscovery() {
        if (!discovering) {
            return
        }
        discovering = false
        val action = pendingAction
        if (action != null) {
            handler.removeCallbacks(action)
        }
        pendingAction = null
        val current = connectionState
        if (current == ServiceState.STARTING || current == ServiceState.ACTIVE) {
            connectionState = ServiceState.STOPPING
            val result = runCatching { nsdManager?.stopServiceDiscovery(discoveryListener) }
            if (result.exceptionOrNull() != null) {
                connectionState = ServiceState.IDLE
            }
        }
        refreshDiscoveryUi()
        // Queued per-host runnables are removed before the map is emptied, so none of them runs
        // after discovery stops.
        for (runnable in hosts.values) {
            handler.removeCallbacks(runnable)
        }
        hosts.clear()
    }

    /**
     * advertising is cleared first so restartDiscovery does not register the service again. From
     * any state other than IDLE or UNREGISTERING the state becomes UNREGISTERING until the
     * listener answers; a call that throws falls back to IDLE.
     */
    fun stopAdvertising() {
        advertising = false
        val current = registrationState
        if (current != RegistrationState.IDLE) {
            if (current != RegistrationState.UNREGISTERING) {
                registrationState = RegistrationState.UNREGISTERING
                val result = runCatching { nsdManager?.unregisterService(registrationListener) }
                if (result.exceptionOrNull() != null) {
                    registrationState = RegistrationState.IDLE
                }
            }
        }
    }

    /** Language tag of the app locale, mapped onto the supported languages ("en" when none matches). */
    fun currentLanguageTag(): String {
        // Takes the first app-chosen locale tag, or the system's first locale when the app sets
        // none. "pt-BR" gives "pt", "nl" gives "en", "zh-HK" and "zh-Hant" give "zh-TW", "zh" and
        // "zh-SG" give "zh-CN"; unlike siteLanguage, "zh-Hans-HK" also gives "zh-TW" because the
        // region is checked whenever the script is not Hant.
        val tags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        val firstTag = tags.substringBefore(',')
        val locale = if (firstTag.isNotEmpty()) {
            Locale.forLanguageTag(firstTag)
        } else {
            resources.configuration.locales.get(0)
        }
        val root = Locale.ROOT
        val language = locale.language.lowercase(root)
        if (language == "zh") {
            if (locale.script != "Hant") {
                val traditionalRegions = setOf("TW", "HK", "MO")
                if (!traditionalRegions.contains(locale.country.uppercase(root))) {
                    return "zh-CN"
                }
            }
            return "zh-TW"
        }
        return languageOptions.firstOrNull { it.first == language }?.first ?: "en"
    }

    /**
     * Truncates toward zero: 12dp at density 2.625 is 31.5 and becomes 31 px.
     */
    fun dpToPx(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    /**
     * 52dp tall with a 10dp bottom margin; its background is a GradientDrawable so showFieldError
     * can re-stroke the border in the error colour.
     */
    fun createInputField(inputType: Int, hint: String): EditText {
        val input = EditText(this)
        input.hint = hint
        input.inputType = inputType
        input.textSize = 15.0f
        input.setTextColor(Color.parseColor("#17212B"))
        input.setHintTextColor(Color.parseColor("#687887"))
        val density = input.resources.displayMetrics.density
        val horizontalPadding = (14.0f * density).toInt()
        input.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        val background = GradientDrawable()
        background.cornerRadius = 12.0f * density
        background.setColor(Color.parseColor("#F8FAFC"))
        background.setStroke((1.0f * density).toInt(), Color.parseColor("#CBD5E1"))
        input.background = background
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (52.0f * density).toInt())
        params.bottomMargin = (10.0f * density).toInt()
        input.layoutParams = params
        return input
    }

    /**
     * visibleControl picks by identity which of the type selector and the action button shows;
     * null shows the spacer instead. MODULE_REQUIRED hides the connect button, LICENSE_REQUIRED
     * shows the licence badge, and both show the requirement row.
     */
    fun bindRowState(row: RowViews, requirement: ConnectStatus?, visibleControl: TextView?, action: () -> Unit) {
        val moduleRequired = requirement == ConnectStatus.MODULE_REQUIRED
        val notice = row.requirementRow
        val typeSelector = row.typeSelector
        val actionButton = row.actionButton
        val badge = row.licenseBadge
        notice.visibility =
            if (!moduleRequired && requirement != ConnectStatus.LICENSE_REQUIRED) View.GONE else View.VISIBLE
        badge.visibility = if (requirement == ConnectStatus.LICENSE_REQUIRED) View.VISIBLE else View.GONE
        styleBadge(badge, null)
        actionButton.visibility = if (visibleControl === actionButton) View.VISIBLE else View.GONE
        typeSelector.visibility = if (visibleControl === typeSelector) View.VISIBLE else View.GONE
        row.spacer.visibility = if (visibleControl == null) View.VISIBLE else View.GONE
        if (moduleRequired && visibleControl == null) {
            row.controls.visibility = View.GONE
        }
        val connectButton = row.connectButton
        // The click listener is replaced on every bind, so a recycled row runs only the action of
        // its current item.
        connectButton.visibility = if (moduleRequired) View.GONE else View.VISIBLE
        connectButton.setText(R.string.rc_row_connect)
        connectButton.setOnClickListener { action() }
    }

    /**
     * True only on the camera tab in viewing mode; it selects the "camera" module and the camera
     * texts, and refresh stores it as cachedTurnRequired.
     */
    fun isCameraReady() = mode == ConnectMode.CAMERA && cameraView

    fun showUpdateCheck() {
        // While the field is set, further calls do nothing, so whatever hides the snackbar has to
        // set the field back to null before a new one can appear.
        if (updateCheckSnackbar != null) return
        updateCheckSnackbar = Snackbar.make(
            binding.rootFrame,
            R.string.checking_for_updates,
            Snackbar.LENGTH_INDEFINITE,
        ).apply {
            view.findViewById<TextView>(R.id.snackbar_text).apply {
                gravity = Gravity.CENTER
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            show()
        }
    }

    /**
     * A run starts only when none is active and the call is forced (force, or a blocked install
     * waiting to retry) or the next allowed time has come; with nextAttemptAt null only a forced
     * call or a blocked install starts one. The snackbar shows on the first check or while the
     * update state is active.
     */
    fun maybeRefreshUpdates(force: Boolean) {
        val ctx = DEFAULT_PROFILE
        val hadFlag = force || ctx.action is BlockedInstall
        val now = SystemClock.elapsedRealtime()
        if (!updateCheck.active) {
            val nextAllowedAt = updateCheck.nextAttemptAt
            if (hadFlag || nextAllowedAt != null && now >= nextAllowedAt) {
                updateCheck.active = true
                if (!updateCheckDone || ctx.isActive()) {
                    updateCheckDone = false
                    showUpdateCheck()
                }
                coroutineScope.launch { runUpdateCheck() }
                return
            }
        }
    }

    /**
     * Maps ordinals 0 to 4 onto the five tab bindings, in the order the tabs are laid out.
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
        // Only one anywhere connection may run at a time; onResume clears the flag again.
        if (anywhereConnecting) return
        // Connecting needs a finished update check and an inactive update state. Before the check
        // is done the checking snackbar shows; once done but with the update state active, the
        // call does nothing. A key missing from itemsByKey is ignored as well.
        if (updateCheckDone && !DEFAULT_PROFILE.isActive()) {
            val entry = itemsByKey[key] ?: return
            if (!entry.online) {
                Snackbar.make(
                    binding.rootFrame,
                    if (isCameraReady()) R.string.cv_offline_hint else R.string.rc_offline_hint,
                    Snackbar.LENGTH_SHORT,
                ).show()
                return
            }
            anywhereConnecting = true
            binding.anywhereStatus.text = getString(R.string.rc_anywhere_connecting, entry.deviceName)
            binding.anywhereStatus.visibility = View.VISIBLE
            val camera = isCameraReady()
            // isCameraReady() is read before launching, so a tab switch while connecting does not
            // change which kind of session ConnectRoomAction sets up.
            lifecycleScope.launch { ConnectRoomAction(this@ConnectActivity, entry, camera)(this) }
        } else if (!updateCheckDone) {
            showUpdateCheck()
        }
    }

    fun menuEntryFor(entryMode: ConnectMode): MenuEntry = menuEntries.first { it.mode == entryMode }

    fun openTarget(host: HostInfo, target: MenuTarget) {
        // Ordinal 0 allows the target, 1 and 2 open the module dialog, and 3 asks for a host
        // update. The host counts as licensed when it is pro or ad-free.
        when (Compatibility.check(target.menu, host.modules, host.isPro || host.isAdFree, host.supportsDeck).ordinal) {
            0 -> Unit
            1, 2 -> {
                showModuleRequiredDialog()
                return
            }
            3 -> {
                Snackbar.make(binding.rootFrame, R.string.deck_host_update_required, Snackbar.LENGTH_SHORT).show()
                return
            }
            else -> throw NoWhenBranchMatchedException()
        }
        val targetMode = target.menu
        // Settings opens no session, so it ends here after the compatibility check.
        if (targetMode == ConnectMode.SETTINGS) return
        val variant = target.displayMode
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
            // For remote sessions, the host's joined address and port is remembered under its
            // address as its display-mode key, which launchHost passes on.
            hostDisplayModeKeys[host.address] =
                AddressFormat.join(host.address, Integer.getInteger("anydisplay.host.port", AnyDisplayConstants.CONTROL_PORT))
        }
        // requestConnection goes through the update gate and passes accountLinked false to
        // launchHost, so an unlicensed host is probed once more before the upgrade prompt.
        requestConnection(host.address, host.isPro, host.isAdFree, host.transport, session)
    }

    /**
     * Needs API 33 and Wi-Fi Direct support, each missing one explained by a snackbar. The
     * permission is asked for once per process; when it is still missing after that, a snackbar
     * shows and no search starts.
     */
    fun startWifiDirect() {
        if (!wifiDirectEnabled) return
        val sdk = Build.VERSION.SDK_INT
        if (sdk < 33) {
            Snackbar.make(binding.rootFrame, R.string.wifi_direct_requires_android_13, Snackbar.LENGTH_SHORT).show()
            return
        }
        if (!wifiDirect.isSupported()) {
            Snackbar.make(binding.rootFrame, R.string.wifi_direct_unsupported, Snackbar.LENGTH_SHORT).show()
            return
        }
        val permission = if (sdk >= 33) {
            "android.permission.NEARBY_WIFI_DEVICES"
        } else {
            "android.permission.ACCESS_FINE_LOCATION"
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != 0) {
            if (permissionRequested) {
                Snackbar.make(binding.rootFrame, R.string.wifi_direct_empty, Snackbar.LENGTH_SHORT).show()
                return
            }
            permissionRequested = true
            permissionLauncher.launch(permission)
            return
        }
        // Without a manager or a channel the sink gets null right away; otherwise it gets the
        // connection info through ConnectionInfoHandler. Peer discovery and the peer request start
        // in both cases.
        val sink = ConnectEventHandler(this, 1.toByte())
        val manager = wifiDirect.manager
        if (manager == null) {
            sink.invoke(null)
        } else {
            val channel = wifiDirect.channel
            if (channel == null) {
                sink.invoke(null)
            } else {
                manager.requestConnectionInfo(channel, ConnectionInfoHandler(sink, 1.toByte()))
            }
        }
        wifiDirect.startPeerDiscovery()
        wifiDirect.requestPeers()
    }

    fun updateAuthUi() {
        binding.scrollBody.visibility = if (!authManager.isSignedIn()) View.VISIBLE else View.GONE
        if (authManager.isSignedIn()) {
            // A blank email counts as none. The name prefers the token's "name" claim, then given
            // and family name; only given_name "A" and family_name " B " give "A B". A token that
            // does not parse yields no name, so the email or a generic label shows.
            val email = authManager.getEmail()?.ifBlank { null }
            // Display name from the ID token claims: "name", else given and family name joined
            val nameFromToken = authManager.authState.idToken?.let { token ->
                runCatching {
                    val claims = AuthManager.parseJwtPayload(token)
                    claims.optString("name").trim().ifBlank { null }
                        ?: listOf(claims.optString("given_name"), claims.optString("family_name"))
                            .map { it.trim() }
                            .filter { it.isNotBlank() }
                            .joinToString(" ")
                            .ifBlank { null }
                }.getOrNull()
            }
            val displayName = nameFromToken ?: email ?: getString(R.string.auth_signed_in)
            binding.summaryThree.text = displayName
            binding.summaryTwo.text = email ?: getString(
                R.string.settings_signed_in_with,
                when (authManager.getProvider()) {
                    "google" -> "Google"
                    "microsoft" -> "Microsoft"
                    "apple" -> "Apple"
                    else -> getString(R.string.settings_provider_email)
                }
            )
            binding.summaryOne.text = displayName.trim().firstOrNull()?.uppercaseChar()?.toString().orEmpty()
            binding.summaryOne.visibility = View.GONE
            binding.captionIcon.visibility = View.GONE
            binding.iconCenter.setImageResource(getProviderIconRes())
            binding.iconCenter.visibility = View.VISIBLE
            binding.iconLeft.visibility = View.VISIBLE
            binding.titleText.visibility = View.GONE
        } else {
            // Signing out drops the account's machine ids and the Wi-Fi servers found so far, then
            // rebuilds the nearby rows through updateEmptyState.
            accountMachineIds = emptySet()
            if (::serverAdapter.isInitialized) {
                if (deviceList.isNotEmpty()) {
                    val size = deviceList.size
                    deviceList.clear()
                    serverAdapter.notifyItemRangeRemoved(0, size)
                    updateEmptyState()
                }
            }
            binding.summaryThree.setText(R.string.account_license_none)
            binding.summaryTwo.setText(R.string.settings_signed_out_hint)
            binding.summaryOne.visibility = View.GONE
            binding.captionIcon.visibility = View.VISIBLE
            binding.iconCenter.visibility = View.GONE
            binding.iconLeft.visibility = View.GONE
            binding.titleText.visibility = View.VISIBLE
            progressDialog?.dismiss()
        }
        val badge = binding.summaryFour
        val saved = account
        // A cached account only counts as a plan tier while signed in and when its licence is both
        // bound and active, so an unbound or inactive trial never shows the trial badge.
        val tier = saved?.takeIf { authManager.isSignedIn() && it.bound && it.active }
        val isTrial = tier != null && LicenseModules.isTrialPlan(tier.plan)
        val gradientColors = if (isTrial) {
            "#258D5C" to "#35B66F"
        } else {
            "#536675" to "#708493"
        }
        binding.summaryOne.background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(Color.parseColor(gradientColors.first), Color.parseColor(gradientColors.second))
        ).apply {
            shape = GradientDrawable.OVAL
        }
        if (!isTrial) {
            badge.visibility = View.GONE
        } else {
            badge.text = getString(R.string.settings_plan_trial)
            styleBadge(badge, "trial")
            badge.visibility = View.VISIBLE
        }
    }

    /**
     * A password input with a show/hide toggle laid over its end inside a FrameLayout; the 56dp
     * end padding keeps typed text clear of the 48dp toggle.
     */
    fun createPasswordField(hintText: String): EmailPasswordField {
        val density = resources.displayMetrics.density
        val field = createInputField(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT, hintText)
        field.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        field.setPadding((14 * density).toInt(), 0, (56 * density).toInt(), 0)
        field.typeface = Typeface.DEFAULT

        val toggle = AppCompatImageView(this).apply {
            setImageResource(R.drawable.ic_visibility)
            imageTintList = ColorStateList.valueOf(Color.parseColor("#687887"))
            background = ColorDrawable(Color.TRANSPARENT)
            contentDescription = getString(R.string.auth_show_password)
            scaleType = ImageView.ScaleType.CENTER
            setPadding((12 * density).toInt(), (12 * density).toInt(), (12 * density).toInt(), (12 * density).toInt())
        }
        val fieldHeight = (52 * density).toInt()
        toggle.layoutParams = FrameLayout.LayoutParams(
            (48 * density).toInt(),
            fieldHeight,
            Gravity.END or Gravity.CENTER_VERTICAL
        )
        toggle.setOnClickListener {
            // Setting a password input type makes TextView switch to a monospace typeface, so the
            // default typeface is restored after each toggle, and the cursor is put back at the
            // end of the text.
            val visible = field.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            if (visible) {
                field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                toggle.setImageResource(R.drawable.ic_visibility)
                toggle.contentDescription = getString(R.string.auth_show_password)
            } else {
                field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                toggle.setImageResource(R.drawable.ic_visibility_off)
                toggle.contentDescription = getString(R.string.auth_hide_password)
            }
            field.setSelection(field.text.length)
            field.typeface = Typeface.DEFAULT
        }

        val container = FrameLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                fieldHeight
            ).apply { bottomMargin = (10 * density).toInt() }
            addView(field)
            addView(toggle)
        }
        return EmailPasswordField(container, field)
    }

    /**
     * The forward_enabled flag defaults to on, and any error while reading the preferences also
     * counts as on.
     */
    fun updateHardwareInputUi() {
        val enabled = runCatching {
            getSharedPreferences("anydisplay.hardware_input", Context.MODE_PRIVATE).getBoolean("forward_enabled", true)
        }.getOrDefault(true)
        (binding.rowTwo.value as TextView).apply {
            visibility = View.VISIBLE
            setText(if (enabled) R.string.settings_hardware_input_on else R.string.settings_hardware_input_off)
        }
    }

    fun getPrefs(): SharedPreferences = prefsLazy.value

    /**
     * Shows the number of saved key profiles, or the "none" text when there are none.
     */
    fun updateKeyProfileCount() {
        (binding.rowThree.value as TextView).apply {
            visibility = View.VISIBLE
            val store = keyProfileStore
            val count = store.profiles().profiles.size
            text = if (count > 0)
                store.context.getString(R.string.key_profile_count, count)
            else
                store.context.getString(R.string.key_mapping_none)
        }
    }

    fun showAccountDialog() {
        // A signed-out call clears any leftover session through signOut and redraws the account
        // card instead of opening the dialog.
        if (!authManager.isSignedIn()) {
            authManager.signOut()
            updateAuthUi()
            return
        }
        if (isFinishing || isDestroyed || !authManager.isSignedIn()) return
        progressDialog?.dismiss()
        val view = layoutInflater.inflate(R.layout.dialog_account, null)
        val avatar = view.findViewById<TextView>(R.id.accountDialogAvatar)
        avatar.visibility = View.GONE
        view.findViewById<ImageView>(R.id.accountDialogProvider).setImageResource(getProviderIconRes())
        // Name, email and tier are copied from the account card, so updateAuthUi has to have run
        // for the current account first.
        view.findViewById<TextView>(R.id.accountDialogName).text = binding.summaryThree.text
        view.findViewById<TextView>(R.id.accountDialogEmail).text = binding.summaryTwo.text
        val tierBadge = view.findViewById<TextView>(R.id.accountDialogTier)
        tierBadge.visibility = binding.summaryFour.visibility
        tierBadge.text = binding.summaryFour.text
        // newDrawable().mutate() gives the dialog its own copy of the badge background, so a
        // change to one does not show on the other.
        tierBadge.background = binding.summaryFour.background?.constantState?.newDrawable()?.mutate()
        tierBadge.setTextColor(binding.summaryFour.currentTextColor)
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                minOf(dpToPx(480), resources.displayMetrics.widthPixels - dpToPx(40)),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val currentEmail = authManager.getEmail()?.trim() ?: ""
        view.findViewById<TextView>(R.id.accountDialogPasswordReset).apply {
            visibility = if (authManager.getProvider() == "email" && currentEmail.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The dialog is closed before the reset dialog, which sends the mail, so it does not
            // stay open under it.
            setOnClickListener(ConnectMenuClickListener(dialog, this@ConnectActivity, currentEmail, 0.toByte()))
        }
        // Sign-out and deletion each ask for confirmation first.
        view.findViewById<TextView>(R.id.accountDialogSignOut).setOnClickListener(ConnectClickListener(this, 15.toByte()))
        view.findViewById<TextView>(R.id.accountDialogDelete).setOnClickListener(ConnectClickListener(this, 16.toByte()))
        view.findViewById<TextView>(R.id.accountDialogClose).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener(ClearDialogOnDismiss(this, dialog))
        progressDialog = dialog
        dialog.show()
    }

    /**
     * Reads the TURN settings and password afresh on each call, so the row reflects a change saved
     * on the TURN screen as soon as this runs again.
     */
    fun updateTurnStatus() {
        val config = TurnConfig.loadTurnSettings(this)
        // The relay is in use when it is enabled with a URL and a stored password, as
        // TurnConfig.buildIceServers requires; its host is the URL without scheme and query.
        val host = TurnConfig.stripTurnScheme(config.url)
        val relayInUse = config.enabled && !TurnConfig.loadPassword(this).isNullOrEmpty() && host.isNotEmpty()
        val density = resources.displayMetrics.density
        (binding.rowEight.value as TextView).apply {
            visibility = View.VISIBLE
            text = getString(if (relayInUse) R.string.turn_in_use else R.string.turn_row_off)
            if (relayInUse) {
                setTextColor(Color.parseColor("#1E7A4C"))
                setTypeface(typeface, Typeface.BOLD)
                val horizontal = (8 * density).toInt()
                val vertical = (3 * density).toInt()
                setPadding(horizontal, vertical, horizontal, vertical)
                background = GradientDrawable().apply {
                    cornerRadius = 99 * density
                    setColor(Color.parseColor("#E6F4EC"))
                }
            } else {
                setTextColor(getColor(R.color.connect_text_secondary))
                typeface = Typeface.DEFAULT
                setPadding(0, 0, 0, 0)
                background = null
            }
        }
        // 経路詳細は値欄の下（detail 行）に小さな説明文として出す。off の時は detail 行を畳む。
        (binding.rowEight.detail as TextView).text = if (relayInUse) host else ""
        (binding.rowEight.detail as TextView).visibility = if (relayInUse) View.VISIBLE else View.GONE
        (binding.rowEight.value as TextView).layoutParams = (binding.rowEight.value as TextView).layoutParams.apply {
            (this as LinearLayout.LayoutParams).gravity =
                if (relayInUse) Gravity.TOP else Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Answers one connect request read from [socket]. Only a request from a host
     * signed in to the same account is accepted; the reply is a single JSON line.
     */
    suspend fun handleConnectRequest(socket: Socket) {
        // Example: a same-account request {"type":"connect-request","host":"h","mode":"mirror"}
        // gets {"ok":true} and a mirror launch; a wrong type, a missing host or a failed account
        // check gets ok false with reason "same-account-required".
        socket.use {
            // A 2000 ms read timeout keeps one silent client from holding the accept loop, which
            // handles requests one at a time, for longer than that.
            socket.soTimeout = 2000
            val line = runCatching {
                BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8), 8192).readLine()
            }.getOrNull()
            // A read failure, an empty line or invalid JSON all end as request null; every field
            // then reads as empty and the request is refused.
            val request = runCatching { JSONObject(line ?: "") }.getOrNull()
            val machineId = request?.optString("mid")?.trim() ?: ""
            val accountId = request?.optString("aid")?.trim() ?: ""
            val accountSubject = request?.optString("asub")?.trim() ?: ""
            val host = request?.optString("host")?.trim() ?: ""
            // login is the number as text, "0" when the key is absent, and null only when there is
            // no request.
            val login = request?.optInt("login")?.toString()
            val allowed = SameAccountWifiFilter.allows(
                machineId,
                login,
                accountMachineIds,
                accountId,
                AccountIdentity.emailHash(authManager.getEmail()),
                accountSubject,
                authManager.getSubjectHash()
            )
            // Unknown or missing modes fall back to "extend"; "remote" is not accepted from a
            // desktop.
            val mode = request?.optString("mode")
                ?.takeIf { it in setOf("extend", "mirror", "webcam", "deck") }
                ?: "extend"
            // The tier is kept only when LicenseTier.normalize accepts it; licensed then means the
            // tier and modules resolve to some licence, and that one flag is passed as both pro
            // and ad-free.
            val tier = request?.optString("tier")?.trim()?.lowercase(Locale.ROOT)
                ?.takeIf { LicenseTier.normalize(it) != null }
            val licensed = LicenseModules.resolve(tier, LicenseModules.parse(request, "modules")) != null
            val response = JSONObject()
            if (request?.optString("type") != "connect-request" || host.isEmpty() || !allowed) {
                response.put("ok", false).put("reason", "same-account-required")
            } else {
                response.put("ok", true)
                // launchHost touches views and starts activities, so it runs on the main thread;
                // the reply is written only after it returns.
                withContext(Dispatchers.Main) {
                    launchHost(host, licensed, licensed, null, true, mode)
                }
            }
            // Write errors are ignored; use closes the socket either way.
            runCatching {
                BufferedWriter(OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8), 8192).use { writer ->
                    writer.write(response.toString())
                    writer.newLine()
                }
            }
        }
    }

    /**
     * The same account check as for an incoming request, built from a probe's fields;
     * loginAdvertised is passed as "1" or "0", the form a request's login number takes.
     */
    fun isSameAccount(host: UsbProbeResult): Boolean =
        SameAccountWifiFilter.allows(
            host.machineId,
            if (host.loginAdvertised) "1" else "0",
            accountMachineIds,
            host.accountIdentity,
            AccountIdentity.emailHash(authManager.getEmail()),
            host.accountSubject,
            authManager.getSubjectHash()
        )

    /** The language code of the web pages matching the device locale, "en" when there is none. */
    fun siteLanguage(): String {
        // Unlike currentLanguageTag this follows the system locale, not the app locale. "pt" gives
        // "pt-BR", "zh-HK" gives "zh-TW", "zh-Hans-HK" gives "zh-CN" because the country counts
        // only when there is no script, and "nl" gives "en".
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

    /**
     * Gate order: an unlinked, unlicensed host is probed once more; a host still lacking a licence
     * gets the upgrade prompt; then a session starts only while the hub is in the foreground and
     * the shared update gate allows launches, otherwise the call ends quietly.
     */
    fun launchHost(
        host: String,
        isPro: Boolean,
        isAdFree: Boolean,
        transport: String?,
        accountLinked: Boolean,
        mode: String
    ) {
        // verifyHostLicense calls back with accountLinked true, so this branch runs at most once
        // per request and cannot loop.
        if (!accountLinked && !isPro && !isAdFree) {
            coroutineScope.launch { verifyHostLicense(host, transport, mode) }
            return
        }
        if (!isPro && !isAdFree) {
            showUpgradePrompt()
            return
        }
        val isDeck = mode == "deck"
        val foreground = isForeground
        val gate = DEFAULT_PROFILE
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
            // A host with no entry in hostSupportsOrientation is sent as not supporting it.
            intent.putExtra("extra_host_supports_orientation", hostSupportsOrientation[host] == true)
            // Remote sessions also get the display-mode key and the privacy flag read from
            // "remote_display_mode", true when there is no key.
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
        // Before the first layout the width is estimated from the configuration: screen width,
        // minus the side rail when shown, minus the side padding on both sides. With an assumed
        // 1280dp screen, an 80dp rail and 24dp padding that is 1280 - 80 - 48 = 1152dp, wide
        // enough on the remote tab.
        val contentWidthDp = if (binding.detailLayout.width > 0) {
            binding.detailLayout.width / density
        } else {
            resources.configuration.screenWidthDp -
                (if (sidebarVisible) resources.getDimension(R.dimen.connect_sidebar_width) / density else 0.0f) -
                resources.getDimension(R.dimen.connect_content_side) * 2.0f / density
        }
        val wide = sidebarVisible && mode == ConnectMode.REMOTE && contentWidthDp >= 900.0f
        // Nothing is redone when the choice did not change, so calls on every layout pass cost
        // only the width check.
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

    fun transportLabel(kind: Transport): String = when (kind) {
        Transport.USB -> getString(R.string.usb_direct_label)
        Transport.WIFI -> getString(R.string.wifi_label)
        Transport.WIFI_DIRECT -> getString(R.string.wifi_direct_label)
    }

    /**
     * With no app able to open the link, a toast says so instead of ActivityNotFoundException
     * ending the activity.
     */
    fun openDownloadPage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/download")))
        } catch (e: ActivityNotFoundException) {
            Log.w("ExternalUrlLauncher", "No activity can open external URL", e)
            Toast.makeText(this, R.string.no_app_for_link, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A "ko" site language opens the Korean page; every other language opens the English one.
     */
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

    /**
     * Signed out, the cached account and machine ids are dropped at once. Signed in,
     * accountLoading is set before launching so the UI can show loading right away; loadAccount
     * itself launches the work on lifecycleScope.
     */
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
        val entries = LinkedHashMap<String, DeviceGroup>()
        // The USB route takes usbAccountLinked as its accountLinked flag, so when that is set
        // launchHost skips the extra probe for the USB desktop.
        if (usbConnected) {
            val name = usbHostName
            val info = HostInfo(
                usbHost, usbIsPro, usbIsAdFree, null, usbAccountLinked, usbModules, name, usbPlatform,
                usbSupportsDeck
            )
            addDevice(entries, this, name ?: "", usbHostId, LocalRoute(Transport.USB, info, null, 8))
        }
        // A listed Wi-Fi or Wi-Fi Direct host's licence comes from its last probe, so it does not
        // count as checked against the account (accountLinked false).
        for (host in deviceList) {
            val info = HostInfo(
                host.host, host.isLicensed(), host.isLicensed(), null, false,
                LicenseModules.resolve(host.tier, host.modules), host.name, host.platform, host.supportsDeck
            )
            addDevice(entries, this, host.name, host.machineId, LocalRoute(Transport.WIFI, info, null, 8))
        }
        for (host in wifiDirectHosts) {
            val info = HostInfo(
                host.host, host.isLicensed(), host.isLicensed(), "wifi-direct", false,
                LicenseModules.resolve(host.tier, host.modules), host.name, host.platform, host.supportsDeck
            )
            val device = wifiDirectDevices[host.host]
            addDevice(
                entries, this, host.name, host.machineId,
                LocalRoute(Transport.WIFI_DIRECT, info, device, 8)
            )
        }
        // Each group is expanded to one slot per Transport in enum order, whatever order its
        // routes came in, and a missing transport gets an empty placeholder route. associateBy
        // keeps the last route per transport, so two Wi-Fi hosts with the same name show as one
        // Wi-Fi slot.
        val devices = entries.values.map { device ->
            val slotsByKind = device.items.associateBy { it.transport }
            val slots = Transport.entries.map { kind -> slotsByKind[kind] ?: LocalRoute(kind, null, null, 0) }
            DeviceGroup(device.name, device.key, ArrayList(slots))
        }
        // Example: a USB desktop "Desk" and a Wi-Fi desktop "desk" form one group with USB and
        // Wi-Fi slots and an empty Wi-Fi Direct slot. The adapter is notified only when the joined
        // string form differs from the last build; the list or empty view is refreshed either way.
        val signature = devices.joinToString("|") { it.toString() }
        if (signature != localDevicesSignature) {
            localDevicesSignature = signature
            localDevices.clear()
            localDevices.addAll(devices)
            localDeviceAdapter.notifyDataSetChanged()
        }
        refreshDeviceSections()
    }

    /**
     * Clears the remote list for the current mode, or, for an account that holds the
     * needed module, loads the account's devices from the relay instead.
     */
    fun refresh(forceRefresh: Boolean) {
        // Returns when onCreate has not yet built the remote adapter.
        if (!::remoteAdapter.isInitialized) return
        if (authEnabled) {
            if (authManager.isSignedIn()) {
                // The account is fetched only on a forced refresh with no account cached and no
                // load running, so a pull-to-refresh during a load does not start a second one.
                val shouldRefreshAccount = account == null && forceRefresh && !isLoadingAccount
                if (shouldRefreshAccount) refreshAccount()
            }
        }
        // Bumped after the account load starts; a list load launched by an earlier call keeps
        // its older value, and its result is dropped.
        generation++
        val myGeneration = generation
        // A snapshot of the camera-view state that both the list load and cachedTurnRequired use,
        // so a later tab change cannot mix the two lists.
        val turnRequired = isCameraReady()
        if (authEnabled) {
            if (authManager.isSignedIn()) {
                val purpose = if (isCameraReady()) "camera" else "remote"
                val acct = account
                if (acct != null &&
                    LicenseModules.resolveAccount(acct.plan, acct.modules, acct.active, acct.bound).contains(purpose)
                ) {
                    // Licensed path: the flags are set and the method returns before the
                    // list-clearing below, so existing devices and items are kept while the list
                    // loads.
                    cameraShareActive = true
                    fetching = false
                    nearbyActive = false
                    cachedTurnRequired = turnRequired
                    updateAccountState()
                    pendingJob = lifecycleScope.launch { DeviceListRefresh(myGeneration, turnRequired) }
                    return
                }
            }
        }
        // No licensed account: drop any stale collector and its loading state.
        pendingJob?.cancel()
        pendingJob = null
        contentLoaded = false
        cameraShareActive = false
        binding.swipeRefresh.setRefreshing(false)
        // Signed in with the account still loading, the current list stays in place; it is cleared
        // when signed out, or when the account is known but lacks the module.
        if (!authManager.isSignedIn() || account != null) {
            devices.clear()
            itemsByKey.clear()
            remoteAdapter.notifyDataSetChanged()
            hasEmptyHint = false
            cachedTurnRequired = null
        }
        updateAccountState()
    }

    /**
     * advertising is set first, so a failed registration can re-enter through restartDiscovery
     * even before the service is up.
     */
    fun startConnectFlow() {
        this.advertising = true
        // Reuse the existing ServerSocket so every re-entry shows the same receive port.
        // Open lazily only when none is open yet.
        var port = serverSocket?.let { if (!it.isClosed) it.localPort else null }
        if (port == null) {
            port = runCatching {
                // Binding to port 0 lets the system pick a free port, which becomes the advertised
                // port; reuseAddress is set before bind, where it takes effect.
                ServerSocket().also { it.reuseAddress = true; it.bind(InetSocketAddress(0)) }
            }.getOrNull()?.also { ss ->
                serverSocket = ss
                serverJob = coroutineScope.launch(Dispatchers.IO) { runEmbeddedReceiver(ss) }
            }?.localPort
        }
        // When no socket can be opened nothing is advertised, while advertising stays true so a
        // later restartDiscovery tries again.
        if (port == null) return
        startDiscovery(port)
    }

    private fun startDiscovery(port: Int) {
        // Only from IDLE: while registering, registered or unregistering, a repeat call keeps the
        // current registration and its port.
        if (registrationState != RegistrationState.IDLE) return
        nsdManager = getSystemService(Context.NSD_SERVICE) as NsdManager
        // First usable name among the device name, the Bluetooth name and the model.
        val nameCandidates = arrayOf(
            runCatching { Settings.Global.getString(contentResolver, "device_name") }.getOrNull(),
            runCatching { Settings.Secure.getString(contentResolver, "bluetooth_name") }.getOrNull(),
            Build.MODEL,
        )
        // Blank or unreadable names are skipped, with Build.MODEL as the last candidate.
        val instanceBase = nameCandidates.asSequence()
            .mapNotNull { it?.trim()?.takeIf { name -> name.isNotEmpty() } }
            .first()
        val defaultDisplay = windowManager.defaultDisplay
        val rawWidthPx = defaultDisplay.mode.physicalWidth
        val rawHeightPx = defaultDisplay.mode.physicalHeight
        val isLandscape = resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        // Width and height follow the current orientation, not the panel's natural one: a 1600 x
        // 2560 panel is sent as 2560 x 1600 in landscape and as 1600 x 2560 in portrait.
        val widthPx = if (isLandscape) maxOf(rawWidthPx, rawHeightPx) else minOf(rawWidthPx, rawHeightPx)
        val heightPx = if (isLandscape) minOf(rawWidthPx, rawHeightPx) else maxOf(rawWidthPx, rawHeightPx)
        val info = NsdServiceInfo().apply {
            serviceName = DeviceDiscoveryTxt.serviceName(instanceBase)
            serviceType = "_anydisplay-dev._tcp"
            setPort(port)
            val txt = DeviceDiscoveryTxt.build(
                instanceBase,
                "android",
                // The licence's machine ids (mids), so the desktop can tell it is in this account.
                accountMachineIds,
                AccountIdentity.emailHash(authManager.getEmail()),
                authManager.getSubjectHash(),
                ServerAddressResolver.localLanAddresses().firstOrNull()?.first as String?,
                widthPx, heightPx,
            )
            // Each key and value from DeviceDiscoveryTxt.build becomes a TXT attribute of the
            // service.
            txt.forEach { (k, v) -> setAttribute(k, v) }
        }
        // The state is set before the call so a quick callback already sees REGISTERING; a
        // rejected or unavailable NsdManager resets it to IDLE and is only logged.
        registrationState = RegistrationState.REGISTERING
        try {
            nsdManager!!.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener)
        } catch (ex: IllegalArgumentException) {
            registrationState = RegistrationState.IDLE
            Log.w("ConnectActivity", "Device discovery registration rejected", ex)
        } catch (ex: IllegalStateException) {
            registrationState = RegistrationState.IDLE
            Log.w("ConnectActivity", "Device discovery registration unavailable", ex)
        }
    }

    /**
     * The camera badge is hidden when the account holds the camera module, and also while a
     * signed-in account is still unknown; without the module the subtitle is dimmed to half
     * opacity.
     */
    fun updateCameraViews() {
        if (!::binding.isInitialized) return
        val hasCameraModule = authManager.isSignedIn() &&
            account?.let {
                LicenseModules.resolveAccount(it.plan, it.modules, it.active, it.bound).contains("camera")
            } == true
        binding.badgeImage.visibility =
            if (hasCameraModule || (authManager.isSignedIn() && account == null)) View.GONE else View.VISIBLE
        binding.subtitleText.alpha = if (hasCameraModule) 1.0f else 0.5f
    }

    /**
     * Drives the per-mode hero card: its glyph, title and checklist. The card is shown only while the
     * toolbar layout is hidden.
     */
    fun updateHeroCard() {
        // Settings has no card here; the camera and display tabs each pick one of two features by
        // their own toggle.
        val feature = when (mode) {
            ConnectMode.CAMERA -> if (cameraView) {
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
            ConnectMode.DISPLAY -> if (connectionMode == "mirror") {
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

        // wasShown is read before the visibility changes; below it decides whether a glyph change
        // animates.
        val wasShown = binding.cardLayout.visibility == View.VISIBLE
        binding.cardLayout.visibility =
            if (feature != null && binding.toolbarLayout.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        if (binding.cardLayout.visibility != View.VISIBLE || feature == null) return

        // Place the card directly before the list end view.
        val hero = feature.glyph
        val listEnd = if (mode == ConnectMode.REMOTE) binding.filterToggle else binding.toolbarLayout
        val detailLayout = binding.detailLayout
        // Example: with cardLayout at index 2 and listEnd at index 4, the card is removed (listEnd
        // moves to 3) and added at 3, ending just before listEnd at 4; when it already sits right
        // before, nothing moves.
        if (detailLayout.indexOfChild(binding.cardLayout) != detailLayout.indexOfChild(listEnd) - 1) {
            detailLayout.removeView(binding.cardLayout)
            detailLayout.addView(binding.cardLayout, detailLayout.indexOfChild(listEnd))
        }

        // Phone layout stacks the art above the copy; tablet layout puts them side by side.
        val artHeight = resources.getDimensionPixelSize(R.dimen.connect_hero_art_height)
        val gap = resources.getDimensionPixelSize(R.dimen.connect_hero_gap)
        // updateLayout sets cameraUnsupported together with the wide layout, so here it selects
        // the tablet arrangement with the art beside the text.
        binding.cardLayout.orientation = if (cameraUnsupported) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        val heroWidth = if (cameraUnsupported) {
            resources.getDimensionPixelSize(R.dimen.connect_hero_art_width)
        } else {
            LinearLayout.LayoutParams.MATCH_PARENT
        }
        binding.connectHero.layoutParams = LinearLayout.LayoutParams(heroWidth, artHeight)
        val footerLayout = if (cameraUnsupported) {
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
        // Only a change within the same tab, while the card was already visible, animates;
        // entering a tab or showing the card draws the new glyph at once.
        val animate = wasShown && currentMode == mode
        // Also entered while an animator is still set, so a running animation is cancelled and
        // replaced by one toward the newest glyph.
        if (hero != heroView.glyph || heroView.animator != null) {
            heroView.animator?.cancel()
            heroView.animator = null
            val displayGlyphs = setOf(HeroGlyph.EXTEND, HeroGlyph.MIRROR)
            val mirrorTarget = if (hero == HeroGlyph.MIRROR) 1.0f else 0.0f
            if (animate && heroView.isLaidOut) {
                if (heroView.glyph in displayGlyphs && hero in displayGlyphs) {
                    // Switching between extend and mirror animates the mirror progress.
                    val startProgress = heroView.mirrorProgress
                    heroView.glyph = hero
                    heroView.previousGlyph = null
                    heroView.fadeProgress = 1.0f
                    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    animator.duration = 220L
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.addUpdateListener {
                        val fraction = it.animatedValue as Float
                        // The mirror progress starts from its current value, not from 0 or 1, so
                        // reversing halfway continues from where the last animation stopped.
                        heroView.mirrorProgress = startProgress + (mirrorTarget - startProgress) * fraction
                        heroView.invalidate()
                    }
                    animator.start()
                    heroView.animator = animator
                } else {
                    // Any other switch crossfades from the previous glyph.
                    heroView.previousGlyph = heroView.glyph
                    heroView.glyph = hero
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
        currentMode = mode
        binding.captionText.setText(feature.titleRes)

        // Rebuild the check+copy rows; the check glyph is centered on the text line.
        val points = feature.points
        val accent = hero.accentColor
        val list = binding.listLayout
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
                setTextSize(TypedValue.COMPLEX_UNIT_PX, featurePointTextSize)
                setTextColor(getColor(R.color.connect_text_secondary))
                breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
                hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    lineBreakWordStyle = LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE
                }
                setText(pointRes)
            }
            // Example: with ascent -38 and descent 10 the first line is 48 px tall; a 36 px check
            // gets topMargin 6 px to sit centred on it, and a check taller than the line gets 0.
            val lineExtentPx = with(text.paint.fontMetricsInt) { descent - ascent }
            val checkGlyph = ImageView(this).apply {
                setImageResource(R.drawable.ic_hero_check)
                imageTintList = ColorStateList.valueOf(accent)
                layoutParams = LinearLayout.LayoutParams(checkSizePx, checkSizePx).apply {
                    marginEnd = dpToPx(8)
                    topMargin = ((lineExtentPx - checkSizePx) / 2).coerceAtLeast(0)
                }
            }
            row.addView(checkGlyph)
            row.addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            list.addView(row)
        }
    }

    /**
     * The settings page, relay card, remote header and camera panel follow the mode, the camera
     * view flag and authEnabled; the nearby list or its empty view follows localDevices.
     */
    private fun updateVisibility() {
        // Safe to call before setup. It does nothing until both binding and the lists exist.
        if (!::binding.isInitialized || !::localDeviceAdapter.isInitialized) return
        val showSettings = mode == ConnectMode.SETTINGS
        val showMain = mode == ConnectMode.REMOTE
        val showCamera = mode == ConnectMode.CAMERA && cameraView

        binding.pageThreeLayout.visibility = if (showSettings) View.VISIBLE else View.GONE
        binding.trailingCard.visibility = if (authEnabled) View.VISIBLE else View.GONE
        binding.headerLayout.visibility = if (showMain) View.VISIBLE else View.GONE
        binding.pageOneLayout.visibility = if (showCamera) View.VISIBLE else View.GONE
        updateCameraViews()

        // Scan card visibility depends on the mode's position in ConnectMode.
        val hideScan = when (mode.ordinal) {
            // On ordinal 1 the scan card is hidden only on the phone layout with the anywhere
            // toggle on, so the wide layout keeps both cards; ordinal 4 hides it always and
            // ordinal 2 while viewing.
            2 -> cameraView
            4 -> true
            1 -> !cameraUnsupported && hasLanPeers
            else -> false
        }
        binding.pageFourLayout.visibility = if (hideScan) View.GONE else View.VISIBLE

        binding.summaryThirteen.setText(if (showCamera) R.string.cv_panel_title else R.string.rc_anywhere_title)
        binding.summaryEleven.setText(if (showCamera) R.string.cv_panel_desc else R.string.rc_anywhere_desc)

        binding.sortToggle.visibility = if (showMain && !cameraUnsupported) View.VISIBLE else View.GONE
        binding.summaryEight.setText(if (showMain) R.string.rc_tab_nearby else R.string.list_title)
        binding.summarySeven.setText(if (showMain) R.string.rc_local_card_desc else R.string.list_hint)

        val isEmpty = localDevices.isEmpty()
        binding.primaryList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.bottomBarLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.summarySeven.visibility = if (showMain || !isEmpty) View.VISIBLE else View.GONE

        binding.syncProgress.visibility =
            if (binding.pageFourLayout.visibility == View.VISIBLE && discovering) View.VISIBLE else View.GONE

        updateShowcasePanel()
        updateHeroCard()
        updateLayout()

        (binding.trailingCard.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            val top = if (showCamera || (cameraUnsupported && cachedLicense != true))
                resources.getDimensionPixelSize(R.dimen.connect_card_gap) else 0
            // The relay card gets the card gap above it when the camera panel shows, or on the
            // wide layout without a licence known to be true; the params are reassigned only on a
            // change, sparing a relayout.
            if (lp.topMargin != top) {
                lp.topMargin = top
                binding.trailingCard.layoutParams = lp
            }
        }
    }

    /**
     * On the wide layout the camera tab stands for sharing and itemTwo for viewing, so while
     * viewing there the camera tab is unselected and itemTwo is selected instead.
     */
    private fun updateSegmentTitles() {
        val cur = mode
        for (item in menuEntries) {
            setTabSelected(tabFor(item.mode), item.accentColor,
                item.mode == cur && !(cameraUnsupported && item.mode == ConnectMode.CAMERA && cameraView))
        }
        if (cameraUnsupported) {
            setTabSelected(binding.itemTwo,
                menuEntryFor(ConnectMode.CAMERA).accentColor,
                cur == ConnectMode.CAMERA && cameraView)
        }
        val current = menuEntryFor(cur)
        binding.summaryTen.setText(
            if (cameraUnsupported && cur == ConnectMode.CAMERA)
                if (cameraView) R.string.cv_seg_view else R.string.cv_seg_share
            else current.titleRes)
        binding.summaryNine.setText(
            if (current.mode == ConnectMode.CAMERA && cameraView) R.string.cv_menu_desc else current.descriptionRes)
    }

    /**
     * Four states for the relay card: signed out (sign-in prompt), account not loaded (spinner
     * while loading, else error text and retry icon), module unlocked (the list or a status text),
     * and locked (module-required message).
     */
    fun updateAccountState() {
        updateShowcasePanel()
        updateCameraViews()
        val layout = binding.statusLayout
        val group = binding.emptyText
        binding.iconImage.visibility = View.GONE
        if (!authManager.isSignedIn()) {
            layout.visibility = View.VISIBLE
            binding.statusIcon.setImageResource(R.drawable.ic_person_account)
            binding.statusMessage.setText(
                if (isCameraReady()) R.string.cs_sign_in_title else R.string.rc_anywhere_sign_in_title)
            binding.statusTitle.setText(
                if (isCameraReady()) R.string.cv_sign_in_message else R.string.rc_anywhere_sign_in_message)
            group.setText(R.string.rc_sign_in)
            group.visibility = View.VISIBLE
            group.setOnClickListener(ConnectClickListener(this@ConnectActivity, 9.toByte()))
            binding.uploadProgress.visibility = View.GONE
            binding.summaryTwelve.visibility = View.GONE
            binding.secondaryList.visibility = View.GONE
            return
        }
        val acct = account
        if (acct == null) {
            layout.visibility = View.GONE
            binding.uploadProgress.visibility =
                if (isLoadingAccount && !binding.swipeRefresh.isRefreshing) View.VISIBLE else View.GONE
            binding.summaryTwelve.setText(R.string.rc_anywhere_error)
            binding.summaryTwelve.visibility = if (isLoadingAccount) View.GONE else View.VISIBLE
            binding.iconImage.visibility = if (isLoadingAccount) View.GONE else View.VISIBLE
            binding.secondaryList.visibility = View.GONE
            return
        }
        val mod = if (isCameraReady()) "camera" else "remote"
        val unlocked = LicenseModules.resolveAccount(acct.plan, acct.modules, acct.active, acct.bound).contains(mod)
        if (unlocked) {
            layout.visibility = View.GONE
            binding.iconImage.visibility = View.VISIBLE
            val empty = devices.isEmpty()
            binding.secondaryList.visibility = if (empty) View.GONE else View.VISIBLE
            binding.uploadProgress.visibility =
                if (cameraShareActive && empty && !binding.swipeRefresh.isRefreshing) View.VISIBLE else View.GONE
            // Order sets priority. While anywhereConnecting is set, no message is chosen. A fetch state
            // wins over the empty hint, and the empty hint is skipped while a camera share is
            // active.
            val statusText = when {
                anywhereConnecting -> null
                fetching && nearbyActive -> getString(R.string.rc_anywhere_sign_in_again)
                fetching -> getString(R.string.rc_anywhere_error)
                empty && hasEmptyHint && !cameraShareActive ->
                    getString(if (isCameraReady()) R.string.cv_empty else R.string.rc_anywhere_empty)
                else -> null
            }
            if (statusText != null) {
                binding.summaryTwelve.setText(statusText)
                binding.summaryTwelve.visibility = View.VISIBLE
            } else if (!anywhereConnecting) {
                binding.summaryTwelve.visibility = View.GONE
            }
            return
        }
        // Locked: the account lacks the module for the current list, so the lock message replaces
        // the list and the sign-in button loses its listener.
        layout.visibility = View.VISIBLE
        binding.statusIcon.setImageResource(R.drawable.ic_rc_lock)
        binding.statusMessage.setText(
            if (isCameraReady()) R.string.cv_locked_title else R.string.showcase_anywhere_title)
        binding.statusTitle.setText(R.string.module_required_message)
        group.visibility = View.GONE
        group.setOnClickListener(null)
        binding.uploadProgress.visibility = View.GONE
        binding.summaryTwelve.visibility = View.GONE
        binding.secondaryList.visibility = View.GONE
    }

    private fun updateShowcasePanel() {
        val groupRecords = ArrayList<HostInfo>()
        // Each nearby computer contributes at most one probe: that of its first route that is
        // available and has one. Computers with no such route add nothing.
        for (group in localDevices) {
            for (entry in group.items) {
                val params = entry.selection
                if (entry.available && params != null) {
                    groupRecords.add(params)
                    break
                }
            }
        }
        // The showcase appears only with at least one nearby computer, each of which requires the
        // module; deck support is passed as true, so it is not what decides the outcome. Camera
        // sharing counts only when not in view mode.
        val proUnits = groupRecords.map { it.modules to it.isPro }
        val mode = mode
        val scope = when {
            mode == ConnectMode.REMOTE && proUnits.isNotEmpty() && proUnits.all {
                Compatibility.check(ConnectMode.REMOTE, it.first, it.second, true) == ConnectStatus.MODULE_REQUIRED
            } -> ProductMode.REMOTE_PRO
            mode == ConnectMode.CAMERA && !cameraView && proUnits.isNotEmpty() && proUnits.all {
                Compatibility.check(ConnectMode.CAMERA, it.first, it.second, true) == ConnectStatus.MODULE_REQUIRED
            } -> ProductMode.CAMERA
            else -> null
        }
        binding.toolbarLayout.visibility = if (scope != null) View.VISIBLE else View.GONE
        if (scope == null) return

        // Here scope is only REMOTE_PRO or CAMERA, because null returned above. The ANYWHERE
        // branch just keeps the when exhaustive.
        val scopeMode = when (scope) {
            ProductMode.CAMERA -> ConnectMode.CAMERA
            ProductMode.REMOTE_PRO, ProductMode.ANYWHERE -> ConnectMode.REMOTE
        }
        val tint = menuEntryFor(scopeMode).accentColor
        binding.toolbarIcon.setImageResource(menuEntryFor(scopeMode).iconRes)
        binding.toolbarIcon.setBackgroundTintList(ColorStateList.valueOf(tint))
        binding.toolbarIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE))

        val (title, points) = when (scope) {
            ProductMode.REMOTE_PRO -> Pair(R.string.showcase_remote_title,
                listOf(R.string.showcase_remote_point1, R.string.showcase_remote_point2, R.string.showcase_remote_point3))
            ProductMode.CAMERA -> Pair(R.string.showcase_camera_title,
                listOf(R.string.showcase_camera_point1, R.string.showcase_camera_point2, R.string.showcase_camera_point3))
            ProductMode.ANYWHERE -> Pair(R.string.showcase_anywhere_title,
                listOf(R.string.showcase_anywhere_point1, R.string.showcase_anywhere_point2, R.string.showcase_anywhere_point3))
        }
        binding.captionTwo.setText(title)
        // zip pairs the three text views with the three points; with fewer points the remaining
        // views would keep their old text.
        for ((view, res) in listOf(binding.toolbarTitle, binding.toolbarSubtitle, binding.captionOne).zip(points)) {
            val text = SpannableStringBuilder()
            // The span covers only the check mark, so it takes the accent colour while the point
            // text keeps the view's own colour.
            text.append("✓  ", ForegroundColorSpan(tint), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(getString(res))
            view.text = text
        }
    }

    fun requestConnection(host: String, isPro: Boolean, isAdFree: Boolean, transport: String?, mode: String) {
        // A forced update drops the request: it is only logged, not stashed.
        if (DEFAULT_PROFILE.blockStartup()) {
            Log.w("ConnectActivity", "requestConnection($host) blocked: forced update required")
            return
        }
        // Until the update check has run, the request is stored and the check is shown instead.
        // Only the latest request is kept, because a newer call overwrites pendingConnection.
        if (updateCheckDone) {
            launchHost(host, isPro, isAdFree, transport, false, mode)
        } else {
            pendingConnection = PendingConnection(host, isPro, isAdFree, transport, mode)
            showUpdateCheck()
        }
    }

    fun flushPendingConnection() {
        // Runs only once an update check has been done, no forced update blocks startup, and the
        // screen is resumed. Otherwise the stashed request stays in pendingConnection for a later call.
        if (updateCheckDone && !DEFAULT_PROFILE.blockStartup() &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            pendingConnection?.let {
                // Cleared before launchHost so a re-entrant or repeated flush cannot open the
                // same stored session twice.
                pendingConnection = null
                launchHost(it.host, it.isPro, it.isAdFree, it.transport, false, it.mode)
            }
        }
    }

    /**
     * provider here is the dialog kind: "login" asks for email and password with a create-account
     * link, "register" adds a code and a confirmation password, "reset" adds a code, and any other
     * value shows a code field with a sign-in button.
     */
    fun showAuthDialog(provider: String, email: String) {
        val title = getString(
            when (provider) {
                "register" -> R.string.auth_email_register_title
                "reset" -> R.string.auth_change_password
                else -> R.string.auth_email_continue
            }
        )
        val dialog = Dialog(this)
        val density = resources.displayMetrics.density
        val contentHost = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                (22f * density).toInt(),
                (22f * density).toInt(),
                (22f * density).toInt(),
                (18f * density).toInt()
            )
        }
        content.addView(
            FrameLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = (10f * density).toInt() }
                addView(
                    TextView(this@ConnectActivity).apply {
                        text = title
                        textSize = 21f
                        setTextColor(Color.rgb(23, 33, 43))
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER
                        minHeight = (46f * density).toInt()
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            marginStart = (42f * density).toInt()
                            marginEnd = (42f * density).toInt()
                        }
                    }
                )
                addView(
                    TextView(this@ConnectActivity).apply {
                        text = "×"
                        textSize = 28f
                        setTextColor(Color.rgb(104, 120, 135))
                        gravity = Gravity.CENTER
                        contentDescription = getString(R.string.close)
                        isClickable = true
                        setOnClickListener { dialog.dismiss() }
                        layoutParams = FrameLayout.LayoutParams(
                            (42f * density).toInt(),
                            (42f * density).toInt(),
                            Gravity.CENTER_VERTICAL or Gravity.END
                        )
                    }
                )
            }
        )
        content.addView(contentHost)
        dialog.setContentView(
            ScrollView(this).apply {
                background = GradientDrawable().apply {
                    cornerRadius = 22f * density
                    setColor(Color.WHITE)
                    setStroke((1f * density).toInt(), Color.rgb(216, 224, 232))
                }
                clipToOutline = true
                addView(content)
            }
        )
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val layout = attributes
            layout.dimAmount = 0.42f
            attributes = layout
            setLayout(
                minOf(
                    (390f * density).toInt(),
                    resources.displayMetrics.widthPixels - (48f * density).toInt()
                ),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.setOnShowListener(DialogSizeListener(dialog, density, this))
        val emailInput = createInputField(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            getString(R.string.auth_email_field)
        )
        emailInput.setText(email)
        // Only "login" goes without the code field; every other kind gets one.
        val codeInput = if (provider == "login") null else {
            createInputField(InputType.TYPE_CLASS_NUMBER, getString(R.string.auth_code_field))
        }
        val passwordInput = createPasswordField(
            getString(
                if (provider == "login") R.string.auth_password_field else R.string.auth_new_password_field
            )
        )
        val passwordConfirmInput = if (provider == "register") {
            createPasswordField(getString(R.string.auth_confirm_password_field))
        } else null
        val authError = TextView(this).apply {
            textSize = 12f
            setTextColor(Color.rgb(229, 72, 77))
            gravity = Gravity.CENTER
            visibility = View.GONE
            setPadding(0, 0, 0, (8 * resources.displayMetrics.density).toInt())
        }
        contentHost.addView(emailInput)
        if (codeInput != null) {
            contentHost.addView(codeInput)
        }
        contentHost.addView(passwordInput.container)
        passwordConfirmInput?.let { contentHost.addView(it.container) }
        contentHost.addView(authError)
        val submitText = getString(
            if (provider == "register" || provider == "reset") R.string.auth_send_code else R.string.auth_sign_in
        )
        // Filled with the submit button once it exists, so the submit handler can reach it.
        val submitHolder = Ref.ObjectRef<MaterialButton>()
        // The submit handler gets every input, the error view, the dialog and the holder for the
        // submit button, which is filled once the button exists below.
        val submitListener = AuthSubmitAction(
            emailInput,
            provider,
            passwordInput.input,
            codeInput,
            passwordConfirmInput?.input,
            authError,
            this,
            submitHolder,
            dialog
        )
        contentHost.addView(
            MaterialButton(this).apply {
                text = submitText
                textSize = 15f
                isAllCaps = false
                val densityScale = resources.displayMetrics.density
                cornerRadius = (12f * densityScale).toInt()
                strokeWidth = (1f * densityScale).toInt()
                setTextColor(Color.WHITE)
                strokeWidth = 0
                backgroundTintList = ColorStateList.valueOf(Color.rgb(22, 143, 227))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (50f * densityScale).toInt()
                ).apply { bottomMargin = (8f * densityScale).toInt() }
                // submitHolder.element is set right after the listener and before the dialog is
                // shown, so a click always finds the button in the holder.
                setOnClickListener(ClickDispatcher2(submitListener, 1.toByte()))
                submitHolder.element = this
            }
        )
        if (provider == "login") {
            contentHost.addView(LinearLayout(this).apply {
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (10f * resources.displayMetrics.density).toInt() }
                addView(
                    TextView(this@ConnectActivity).apply {
                        text = getString(R.string.auth_create_account)
                        textSize = 15f
                        setTextColor(Color.rgb(22, 143, 227))
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER_VERTICAL or Gravity.START
                        setPadding(
                            (8f * resources.displayMetrics.density).toInt(),
                            (12f * resources.displayMetrics.density).toInt(),
                            (8f * resources.displayMetrics.density).toInt(),
                            (12f * resources.displayMetrics.density).toInt()
                        )
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            (48f * resources.displayMetrics.density).toInt(),
                            1f
                        )
                        isClickable = true
                        // Switching to registration closes this dialog and opens a new one with
                        // the email typed so far.
                        setOnClickListener { dialog.dismiss(); showAuthDialog("register", emailInput.text.toString()) }
                        gravity = Gravity.CENTER
                        minWidth = (144f * resources.displayMetrics.density).toInt()
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            (48f * resources.displayMetrics.density).toInt()
                        )
                    }
                )
            })
        }
        dialog.show()
    }

    /**
     * No recorded provider, like any unknown value, gives the email icon.
     */
    fun getProviderIconRes(): Int {
        val socialAccount = authManager.getProvider() ?: return R.drawable.ic_email
        return when (socialAccount) {
            "google" -> R.drawable.ic_google
            "microsoft" -> R.drawable.ic_microsoft
            "apple" -> R.drawable.ic_apple
            else -> R.drawable.ic_email
        }
    }

    /**
     * With 48 the notice keeps the retry action and the cancel button, shows the resource message
     * and uses the non-destructive style (see showNotice).
     */
    fun showModuleRequiredDialog() {
        showNotice(
            this,
            R.drawable.ic_notice_key,
            R.string.module_required_title,
            R.string.module_required_message,
            R.string.retry,
            null,
            // Retry reloads the account, whose licence may grant the module by now.
            { refreshAccountState() },
            48
        )
    }

    fun updateColumnLayout() {
        if (!::binding.isInitialized) return
        val uiBinding = binding
        // The wider column is only used for the remote mode on a wide layout.
        val columnMaxResId = if (wideLayout && mode == ConnectMode.REMOTE) {
            R.dimen.connect_column_max_wide
        } else {
            R.dimen.connect_column_max
        }
        val columnMaxWidth = resources.getDimensionPixelSize(columnMaxResId)

        // The layout params are reassigned only when the max width or the bias changed, so
        // repeated calls from layout listeners do not request a layout each time.
        val detailParams = uiBinding.detailLayout.layoutParams as ConstraintLayout.LayoutParams
        if (detailParams.matchConstraintMaxWidth != columnMaxWidth || detailParams.horizontalBias != 0.5f) {
            detailParams.matchConstraintMaxWidth = columnMaxWidth
            detailParams.horizontalBias = 0.5f
            uiBinding.detailLayout.layoutParams = detailParams
        }

        // Center the content column by splitting any extra width into equal side padding.
        val contentSidePaddingPx = resources.getDimensionPixelSize(R.dimen.connect_content_side)
        // Example: a 1400 px section, 48 px side padding and a 1200 px max give 1304 px usable,
        // 1200 px content and 104 px extra, so each side gets 48 + 52 = 100 px. Before layout the
        // width is 0, the usable width negative, and each side keeps only the base padding.
        val accessibleWidthPx = uiBinding.sectionOneLayout.width - (contentSidePaddingPx * 2)
        val contentWidthPx = if (accessibleWidthPx > 0) minOf(accessibleWidthPx, columnMaxWidth) else 0
        val extraSpacePx = accessibleWidthPx - contentWidthPx
        val leftPaddingPx = contentSidePaddingPx + maxOf(0, extraSpacePx / 2)
        uiBinding.sectionTwoLayout.setPaddingRelative(
            leftPaddingPx,
            uiBinding.sectionTwoLayout.paddingTop,
            leftPaddingPx,
            uiBinding.sectionTwoLayout.paddingBottom
        )

        // On the wide layout the three segmented toggles are capped at a fixed width; on phones
        // they fill the column.
        val segmentWidthPx = if (wideLayout) {
            resources.getDimensionPixelSize(R.dimen.connect_segment_max)
        } else ViewGroup.LayoutParams.MATCH_PARENT
        listOf(
            uiBinding.filterToggle,
            uiBinding.sortToggle,
            uiBinding.modeToggle
        ).forEach { toggleGroup ->
            val layoutParams = toggleGroup.layoutParams as LinearLayout.LayoutParams
            if (layoutParams.width != segmentWidthPx) {
                layoutParams.width = segmentWidthPx
                toggleGroup.layoutParams = layoutParams
            }
        }
    }


    /**
     * Builds the hub: binds the screen, sets up sign-in, Wi-Fi Direct and the two device lists,
     * wires the tabs, toggles, buttons and settings rows, and opens the tab kept in prefs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding has to exist before anything else, because the adapters, listeners and
        // setMenu below all read it.
        super.onCreate(savedInstanceState)
        binding = ScreenBinding.inflate(layoutInflater)
        setContentView(binding.rootFrame)
        // authManager and wifiDirect are created before any listener that uses them is attached.
        authManager = AuthManager(this)
        wifiDirect = WifiDirectController(this)
        // A desktop that started this screen to ask for a connection is answered once the
        // account has loaded, as for a later intent.
        pendingProfile = desktopRequestFrom(intent)

        // Nearby computers (USB, Wi-Fi, Wi-Fi Direct) and the account's own devices on the relay.
        localDeviceAdapter =
            LocalDeviceAdapter(
                this, localDevices,
                ConnectionOptionAction(1, this, ConnectActivity::class.java, "transportLabel", "transportLabel(Lunnamed/Transport;)Ljava/lang/String;", 0, 0),
                ConnectEventHandler(this, 4),
            )
        // The nearby list shows localDevices; rebuildLocalDevices refreshes it through the
        // adapter.
        binding.primaryList.layoutManager = LinearLayoutManager(this)
        binding.primaryList.adapter = localDeviceAdapter
        // The Wi-Fi servers show as rows of the merged nearby list.
        serverAdapter = localDeviceAdapter
        // The relay list shows devices, and a row tap connects by device id through
        // connectAnywhere.
        remoteAdapter = RemoteConnectionsAdapter(
            devices,
            CallbackDispatcher(this, 2),
            { device: Any? -> connectAnywhere((device as RemoteDevice).deviceId) },
        )
        binding.secondaryList.layoutManager = LinearLayoutManager(this)
        binding.secondaryList.adapter = remoteAdapter

        // Tabs: the side rail on wide screens, else the bottom navigation.
        for (entry in menuEntries) {
            val tab = tabFor(entry.mode)
            tab.icon.setImageResource(entry.iconRes)
            tab.label.setText(entry.titleRes)
            tab.root.setOnClickListener(ClickDispatcher(this, entry, 3))
        }
        // On the side rail, camera stands for sharing and the extra tab for viewing.
        binding.cameraTab.root.setOnClickListener(ConnectClickListener(this, 13))
        binding.itemTwo.icon.setImageResource(R.drawable.ic_nav_camera)
        binding.itemTwo.label.setText(R.string.cv_panel_title)
        binding.itemTwo.root.setOnClickListener(ConnectClickListener(this, 14))
        // Re-selecting the current tab does nothing; returning true lets the navigation show the
        // item as selected.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            menuEntries.firstOrNull { it.navItemId == item.itemId }?.let { if (it.mode != mode) setMenu(it.mode, true) }
            true
        }

        // Toggle groups report both the newly checked and the unchecked button, so only the
        // checked event acts.
        binding.filterToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                connectionMode = if (checkedId == R.id.buttonSegmentMirror) "mirror" else "extend"
                updateHeroCard()
            }
        }
        binding.modeToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked && !ignoreToggleChange) setCameraView(checkedId == R.id.buttonSegmentCameraView, true, true)
        }
        // The sort toggle chooses nearby or anywhere; refreshState then starts or stops the relay
        // list.
        binding.sortToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                hasLanPeers = checkedId == R.id.buttonSegmentAnywhere
                refreshState()
            }
        }
        // Pull-to-refresh and the retry icon both force a reload, which can also fetch the account
        // again.
        binding.swipeRefresh.setOnRefreshListener { refresh(true) }
        binding.iconImage.setOnClickListener { refresh(true) }
        binding.heroImage.setOnClickListener(ConnectClickListener(this, 12))
        binding.pageOneLayout.setOnClickListener(ConnectClickListener(this, 11))
        binding.scanButton.setOnClickListener(ConnectClickListener(this, 1))
        binding.wifiDirectButton.setOnClickListener(ConnectClickListener(this, 0))

        // Account and settings.
        binding.accountCard.setOnClickListener { if (authManager.isSignedIn()) showAccountDialog() }
        // Kinds 2, 3 and 4 are Apple, Microsoft and email; any other kind is Google.
        binding.primaryButton.setOnClickListener(ConnectClickListener(this, 17))
        binding.secondaryButton.setOnClickListener(ConnectClickListener(this, 2))
        binding.tertiaryButton.setOnClickListener(ConnectClickListener(this, 3))
        binding.emailButton.setOnClickListener(ConnectClickListener(this, 4))
        bindMenuRow(binding.rowOne, R.drawable.ic_nav_settings, R.string.settings_language) { CameraViewCallback(this, 0).invoke() }
        bindMenuRow(binding.rowTwo, R.drawable.ic_rc_keyboard, R.string.settings_hardware_input) { CameraViewCallback(this, 4).invoke() }
        bindMenuRow(binding.rowThree, R.drawable.ic_rc_keyboard, R.string.key_mapping_title) { CameraViewCallback(this, 4).invoke() }
        bindMenuRow(binding.rowFour, R.drawable.ic_rc_monitor, R.string.rc_display_mode_title) {
            ConnectClickListener(this, 12).onClick(binding.rowFour.root)
        }
        bindMenuRow(binding.rowEight, R.drawable.ic_rc_fit, R.string.turn_title) { CameraViewCallback(this, 3).invoke() }
        bindMenuRow(binding.rowFive, R.drawable.ic_nav_display, R.string.settings_download) { CameraViewCallback(this, 1).invoke() }
        bindMenuRow(binding.rowSix, R.drawable.ic_nav_remote, R.string.settings_wifi_help) { CameraViewCallback(this, 2).invoke() }
        bindMenuRow(binding.rowSeven, R.drawable.ic_notice_key, R.string.settings_terms) { CameraViewCallback(this, 5).invoke() }
        bindMenuRow(binding.rowNine, R.drawable.ic_notice_key, R.string.settings_privacy) { CameraViewCallback(this, 6).invoke() }
        // The settings rows show their current values from the first draw.
        updateHardwareInputUi()
        updateKeyProfileCount()
        updateTurnStatus()

        // Insets pad the side rail, the title bar, the column and the bottom navigation; width
        // changes lay the screen out again.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.rootFrame,
            InsetsPaddingListener(
                this, binding.sidebar.paddingStart, binding.topBar.paddingTop,
                binding.topBar.paddingStart, binding.topBar.paddingEnd,
            ),
        )
        binding.sectionOneLayout.addOnLayoutChangeListener(ConnectActivityLayoutListener(this, 0))
        binding.rootFrame.addOnLayoutChangeListener(ConnectActivityLayoutListener(this, 1))

        // Camera view is restored before the tab, so setMenu draws the camera tab in its saved
        // state; persist is false for both because the values were just read from prefs.
        setCameraView(getPrefs().getBoolean("camera_view", false), false, false)
        val savedMenu = getPrefs().getString("menu", null)
        // An unknown or missing saved id falls back to the display tab.
        setMenu(ConnectMode.values().firstOrNull { it.id == savedMenu } ?: ConnectMode.DISPLAY, false)
        updateLayout()
    }

    /**
     * Side rail and two-pane cards from 600dp of width, else the bottom navigation; then the
     * column and the cards follow the new width.
     */
    fun updateLayout() {
        if (!::binding.isInitialized) return
        val metrics = resources.displayMetrics
        // Before the first layout the root width is 0, so the display width is used instead.
        val widthPx = binding.rootFrame.width.takeIf { it > 0 } ?: metrics.widthPixels
        // Example: 1200 px at density 2.0 is 600dp and counts as wide; 1199 px does not.
        val wide = widthPx / metrics.density >= 600.0f
        if (wide != sidebarVisible) {
            sidebarVisible = wide
            wideLayout = wide
            // wideLayout and cameraUnsupported follow the same threshold, so everything keyed on
            // them changes together with the side rail.
            cameraUnsupported = wide
            binding.sidebar.visibility = if (wide) View.VISIBLE else View.GONE
            binding.bottomNavigation.visibility = if (wide) View.GONE else View.VISIBLE
            ViewCompat.requestApplyInsets(binding.rootFrame)
            // The toggles, tabs and cards of the selected mode depend on the layout; setMenu
            // shows them again and comes back here through updateVisibility.
            setMenu(mode, false)
            return
        }
        updateColumnLayout()
        updateCardLayout()
    }

    /** Search button of the empty nearby list: looks for desktops again. */
    fun onScanClicked() {
        // Stopping before starting restarts the browse; when the earlier browse is still STOPPING,
        // startDiscovery only sets the flag and this tap does not restart it.
        stopDiscovery()
        startDiscovery()
        startWifiDirect()
    }

    /** Wi-Fi Direct button of the empty nearby list: turns Wi-Fi Direct on and joins a desktop. */
    fun onConnectClicked() {
        // The switch is not persisted, so a new activity instance needs Wi-Fi Direct turned on
        // again.
        wifiDirectEnabled = true
        startWifiDirect()
    }

    fun navigateBack() {
        onBackPressedDispatcher.onBackPressed()
    }

    /** Shows or hides the side rail with the tabs. */
    fun showPanel(show: Boolean) {
        binding.sidebar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Address of a desktop on the USB cable (reached through adb reverse). A setting
     * (anydisplay.usb.host) so runs here can point at a stand-in; the loopback address is the default.
     */
    val usbHost: String = System.getProperty("anydisplay.usb.host", "127.0.0.1")

    /** The USB desktop offers the deck, as its last probe said. */
    var usbSupportsDeck = false

    /**
     * Accept loop of the own TCP server that the advertised service points the desktop at: each
     * connection carries one connect request, which handleConnectRequest answers. Closing the
     * socket (onStop, onDestroy) ends the loop.
     */
    suspend fun runEmbeddedReceiver(serverSocket: ServerSocket) {
        // Cancellation is checked only between connections: a blocked accept() wakes when the
        // socket is closed, not when the job is cancelled. Requests are answered one after another
        // in this coroutine.
        while (currentCoroutineContext().isActive && !serverSocket.isClosed) {
            val socket = try {
                serverSocket.accept()
            } catch (e: IOException) {
                // Thrown by close() as well; the loop condition then ends the loop.
                continue
            }
            handleConnectRequest(socket)
        }
    }

    /** The search spinner of the nearby card shows while discovery is on and the card is shown. */
    fun refreshDiscoveryUi() {
        // The same rule as the last step of updateVisibility, used when discovery starts or stops
        // without a full visibility pass.
        if (!::binding.isInitialized) return
        binding.syncProgress.visibility =
            if (binding.pageFourLayout.visibility == View.VISIBLE && discovering) View.VISIBLE else View.GONE
    }

    /**
     * startDiscovery found the browse still running, as an earlier stop failed: it is kept and,
     * as after a fresh start, stopped and started again once its 10 s window is over.
     */
    fun onDiscoveryActive() {
        scheduleRetry()
    }

    /**
     * After a failed registration or unregistration: the own service is registered again while it
     * should still be advertised (the server socket is kept).
     */
    fun restartDiscovery() {
        // Does nothing once stopAdvertising has run, because it clears advertising first.
        if (advertising) startConnectFlow()
    }

    /**
     * After a desktop was found or lost on the Wi-Fi: the local rows are merged again, which also
     * shows the list or its empty view.
     */
    fun updateEmptyState() {
        rebuildLocalDevices()
    }

    /** Shows the nearby list, or its empty view while no local desktop is listed. */
    fun refreshDeviceSections() {
        if (!::binding.isInitialized) return
        val isEmpty = localDevices.isEmpty()
        binding.primaryList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.bottomBarLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * The Wi-Fi Direct group this phone is in, as listed after its owner answered the probe; a
     * peer scan keeps it listed even when the scan misses it.
     */
    var connectorTask: ServerInfo? = null

    /**
     * Probes the group owner at [host] up to [attempts] times, a second apart: after a group
     * forms, the desktop may take a moment to answer.
     */
    suspend fun probeOwner(host: String, attempts: Int): UsbProbeResult? {
        // Example with attempts 3: probes at about 0 s, 1 s and 2 s plus each probe's own
        // timeouts; the first success returns at once, and otherwise the last result, null, is
        // returned. With attempts 0 or less the range is empty and null is returned.
        for (attempt in 1..attempts) {
            val probe = probeUsbHost(host)
            if (probe != null || attempt == attempts) return probe
            kotlinx.coroutines.delay(1000)
        }
        return null
    }

    /** Runs probeWifiDirectGroup (kind 0, 1 or other) for the group owner [host]. */
    fun probeGroupOwner(kind: Byte, host: String): Job =
        coroutineScope.launch { probeWifiDirectGroup(kind, this@ConnectActivity, host) }

    /** The relay client, built on first use; its bearer token comes from the signed-in account. */
    val relayApiClient: RelayApiClient by lazy { RelayApiClient(this) { force -> authManager.fetchFreshToken(force) } }

    /** The relay device-events socket while it is open; TaskRunnable kind 6 clears it once it closes. */
    var activeSession: WebSocket? = null

    /** Set while the device-events socket is being opened, so the device list opens it only once. */
    var deviceEventsStarting = false

    /**
     * The host was listed without a licence and is not linked to the account: asks the host for
     * its licence again (it may hold one by now) and launches with what it reports, so launchHost
     * shows the upgrade prompt when it still holds none.
     */
    suspend fun verifyHostLicense(host: String, transport: String?, mode: String) {
        // The probe blocks, so it runs on Dispatchers.IO; launchHost then runs back on the
        // caller's dispatcher, the main scope launchHost started this on.
        val config = withContext(Dispatchers.IO) { probeUsbHost(host) }
        val licensed = config != null && LicenseModules.resolve(config.tier, config.modules) != null
        // Passing accountLinked true keeps launchHost from probing again, so a host still
        // unlicensed ends at the upgrade prompt.
        launchHost(host, licensed, licensed, transport, true, mode)
    }

    /** A session needs a licensed (pro or ad-free) host; tells the user the plan lacks it. */
    fun showUpgradePrompt() {
        // 80 = 0x10 | 0x40: a plain notice with only the OK button.
        showNotice(
            this,
            R.drawable.ic_notice_key,
            R.string.module_required_title,
            R.string.module_required_message,
            android.R.string.ok,
            null,
            null,
            80,
        )
    }

    /** Runs the AppAuth sign-in (signIn); its result goes to AuthResultHandler kind 0. */
    val authLauncher: ActivityResultLauncher<Intent> =
        registerForResult(AuthResultHandler(this, 0.toByte())::onActivityResult, ActivityResultContracts.StartActivityForResult())

    /** Builds a bottom sheet with a title bar (cancel, title, action); returns the sheet, its body and the action view. */
    fun createBottomSheet(title: String, cancelText: String, actionText: String): Triple<BottomSheetDialog, LinearLayout, TextView> {
        // The caller owns the returned sheet: it fills the body, sets the action view's click
        // listener and shows the sheet; only cancel is wired here.
        val density = resources.displayMetrics.density
        // Theme 0 takes the theme's bottomSheetDialogTheme, else Theme.Design.Light.BottomSheetDialog.
        val sheet = BottomSheetDialog(this, 0)
        val accentColor = Color.parseColor("#168FE3")
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val rootBackground = GradientDrawable()
        rootBackground.setColor(Color.parseColor("#F6F8FA"))
        val radius = 14.0f * density
        // Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded.
        rootBackground.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f)
        root.background = rootBackground
        val actionView = TextView(this)
        actionView.text = actionText
        actionView.textSize = 17.0f
        actionView.setTextColor(accentColor)
        val bold = Typeface.DEFAULT_BOLD
        actionView.typeface = bold
        actionView.gravity = Gravity.CENTER
        val horizontalPadding = (16.0f * density).toInt()
        actionView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        actionView.isClickable = true
        actionView.isFocusable = true
        val actionRipple = ColorStateList.valueOf(Color.parseColor("#1F168FE3"))
        actionView.background = RippleDrawable(actionRipple, null, null)
        actionView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END
        )
        val header = FrameLayout(this)
        val headerBackground = GradientDrawable()
        headerBackground.setColor(Color.parseColor("#F6F8FA"))
        headerBackground.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f)
        header.background = headerBackground
        val cancelView = TextView(this)
        cancelView.text = cancelText
        cancelView.textSize = 17.0f
        cancelView.setTextColor(accentColor)
        cancelView.gravity = Gravity.CENTER
        cancelView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        cancelView.isClickable = true
        cancelView.isFocusable = true
        val cancelRipple = ColorStateList.valueOf(Color.parseColor("#1F168FE3"))
        cancelView.background = RippleDrawable(cancelRipple, null, null)
        cancelView.setOnClickListener { sheet.dismiss() }
        cancelView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START
        )
        header.addView(cancelView)
        val titleView = TextView(this)
        titleView.text = title
        titleView.textSize = 17.0f
        titleView.setTextColor(Color.parseColor("#17212B"))
        titleView.typeface = bold
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.isAccessibilityHeading = true
        val titleParams: ViewGroup.MarginLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Equal 96dp margins on both sides keep the title centred and clear of the cancel and
        // action texts at each end.
        val titleMargin = (96.0f * density).toInt()
        titleParams.marginStart = titleMargin
        titleParams.marginEnd = titleMargin
        titleView.layoutParams = titleParams
        header.addView(titleView)
        header.addView(actionView)
        header.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (56.0f * density).toInt())
        root.addView(header)
        val divider = View(this)
        divider.setBackgroundColor(Color.parseColor("#D8E0E8"))
        // Half a dp but at least 1 px: density 3.0 gives 3 / 2 = 1 px, and density 1.0 gives 0,
        // raised to 1.
        val dividerHeight = maxOf(1, (1.0f * density).toInt() / 2)
        divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight)
        root.addView(divider)
        val body = LinearLayout(this)
        body.orientation = LinearLayout.VERTICAL
        body.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        root.addView(body)
        val decorView = window.decorView
        // Height of the status bar inset, 0 when insets are not available yet
        val insets = ViewCompat.getRootWindowInsets(decorView)
        val topInset = insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
        // The sheet fills the screen minus the status bar and 10dp, leaving a strip of the
        // activity visible above it; before insets exist the inset counts as 0.
        val sheetHeight = resources.displayMetrics.heightPixels - topInset - (10.0f * density).toInt()
        sheet.setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight))
        val sheetWindow = sheet.window
        if (sheetWindow != null) {
            sheetWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        sheet.setOnShowListener {
            // The sheet opens fully expanded at its height. Its container is made transparent so
            // the rounded top corners of root show.
            (root.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            sheet.behavior.peekHeight = sheetHeight
            sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return Triple(sheet, body, actionView)
    }

    /**
     * Hides the sign-in options and disables the provider buttons before leaving for the browser;
     * the result returns through authLauncher.
     */
    fun signIn(provider: String) {
        binding.signInOptions.visibility = View.GONE
        binding.loadingProgress.visibility = View.VISIBLE
        binding.primaryButton.isEnabled = false
        binding.secondaryButton.isEnabled = false
        binding.tertiaryButton.isEnabled = false
        val manager = authManager
        // Only the four known providers pass; any other value throws IllegalArgumentException.
        require(provider == "google" || provider == "apple" || provider == "microsoft" || provider == "email")
        manager.pendingProvider = provider
        // The provider is also written to preferences, so it is kept beyond this AuthManager
        // object while the browser is open.
        manager.context.getSharedPreferences("keycloak_auth_preferences", 0).edit()
            .putString("pending_provider", provider).apply()
        val verifierRandom = SecureRandom()
        val verifierBytes = ByteArray(64)
        verifierRandom.nextBytes(verifierBytes)
        // 64 random bytes encode to 86 URL-safe characters without padding or line breaks, inside
        // the 43 to 128 characters PKCE allows for a verifier.
        val codeVerifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val configuration = AuthManager.AUTH_CONFIG
        val redirectUri = Uri.parse("net.obvolia.anydisplay.nogms:/oauth2redirect")
        // The builder draws its own random state, nonce and verifier; the state must come back
        // with the redirect for the response to be matched to this request.
        val builder = AuthorizationRequest.Builder(configuration, "anydisplay-android", ResponseTypeValues.CODE, redirectUri)
        builder.setScope("openid profile email offline_access")
        // This replaces the builder's own verifier, so the request carries codeVerifier.
        builder.setCodeVerifier(codeVerifier)
        // prompt=login asks the identity server to show its login form even when it already has a
        // session.
        builder.setPrompt("login")
        // Email sign-in sends no hint; a social provider is passed as kc_idp_hint so the server
        // can go straight to that provider.
        val additionalParameters: Map<String, String> = if (provider == "email") {
            emptyMap()
        } else {
            mapOf("kc_idp_hint" to provider)
        }
        builder.setAdditionalParameters(additionalParameters)
        val request = builder.build()
        // The intent opens AppAuth's management activity, which shows the sign-in page in a
        // Custom Tab (or the browser) and receives the redirect.
        authLauncher.launch(manager.authService.getAuthorizationRequestIntent(request))
    }

    /**
     * Loads the account's licence (ConnectionTask kind 6, which also runs a desktop request parked
     * for it and redraws the account views).
     */
    fun loadAccount() {
        // accountLoading is set before the launch, so a refresh in the meantime does not start a
        // second load.
        accountLoading = true
        lifecycleScope.launch {
            ConnectionTask(this@ConnectActivity, 6.toByte()).invoke(this)
            // The account's machines let its desktops through the same-account Wi-Fi filter.
            accountMachineIds = account?.machines ?: emptySet()
        }
    }

    // onNewIntent and refresh call loadAccount by this name.
    fun refreshAccount() = loadAccount()



    /** The key-mapping screen, built on first use by CameraViewCallback kind 11. */
    @JvmField
    val keyProfileUi: Lazy<KeyProfileUi> = lazy { CameraViewCallback(this, 11).invoke() as KeyProfileUi }

    /** Time gate of the update check (maybeRefreshUpdates, runUpdateCheck). */
    val updateCheck = UpdateRetry()
}
