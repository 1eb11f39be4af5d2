package net.obvolia.anydisplay

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.LicenseModules
import unnamed.AuthFieldHolder
import unnamed.AuthManager
import unnamed.AuthSettings
import unnamed.BaseActivity
import unnamed.DeviceListAdapter
import unnamed.KeyProfileStore
import unnamed.ScreenBinding
import unnamed.TintedImageView
import unnamed.TurnSupport

class ConnectActivity : BaseActivity() {

    lateinit var authManager: AuthManager
    var account: AuthSettings? = null
    lateinit var serverAdapter: DeviceListAdapter
    var progressDialog: Dialog? = null
    lateinit var binding: ScreenBinding
    val deviceList = ArrayList<Any>()
    var activeKeys: Set<String> = emptySet()
    val prefsLazy: Lazy<SharedPreferences> = lazy { getPreferences(Context.MODE_PRIVATE) }
    val keyProfileStore: KeyProfileStore by lazy { KeyProfileStore(this) }

    fun updateAuthUi() {
        binding.scrollBody.visibility = if (!authManager.isSignedIn()) View.VISIBLE else View.GONE
        if (authManager.isSignedIn()) {
            val email = authManager.getEmail()?.ifBlank { null }
            // Display name from the ID token claims: "name", else given and family name joined
            val nameFromToken = authManager.tokenStore.idToken()?.let { token ->
                runCatching {
                    val claims = AuthManager.parseClaims(token)
                    // A missing or malformed token makes runCatching yield null, so the name falls
                    // back to the email.
                    claims.optString("name").trim().ifBlank { null }
                        ?: listOf(claims.optString("given_name"), claims.optString("family_name"))
                            .map { it.trim() }
                            .filter { it.isNotBlank() }
                            .joinToString(" ")
                            .ifBlank { null }
                }.getOrNull()
            }
            // Fallback order is token name, then email, then the generic signed-in label.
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
            // Initial of the display name, e.g. "ada lovelace" gives "A"; a blank name gives an
            // empty string.
            binding.summaryOne.text = displayName.trim().firstOrNull()?.uppercaseChar()?.toString().orEmpty()
            binding.summaryOne.visibility = View.GONE
            binding.captionIcon.visibility = View.GONE
            binding.iconCenter.setImageResource(getProviderIconRes())
            binding.iconCenter.visibility = View.VISIBLE
            binding.iconLeft.visibility = View.VISIBLE
            binding.titleText.visibility = View.GONE
        } else {
            activeKeys = emptySet()
            // On sign-out the list is emptied only if the adapter has already been created,
            // because this can run before it is set up.
            if (::serverAdapter.isInitialized) {
                if (deviceList.isNotEmpty()) {
                    // The size is taken before clear() because the removed range must use the old
                    // count.
                    val size = deviceList.size
                    deviceList.clear()
                    serverAdapter.notifyItemRangeRemoved(0, size)
                    refreshDevices()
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
        // A cached account only counts as a plan tier while signed in and after it is both synced
        // and verified, so a stale or unverified trial never shows the trial badge.
        val tier = saved?.takeIf { authManager.isSignedIn() && it.synced && it.verified }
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

    fun createPasswordField(hintText: String): AuthFieldHolder {
        val density = resources.displayMetrics.density
        val field = createInputField(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT, hintText)
        field.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The 56dp end padding keeps typed text clear of the 48dp toggle, e.g. at density 2.0 that
        // is 28px start and 112px end.
        field.setPadding((14 * density).toInt(), 0, (56 * density).toInt(), 0)
        // Reset for the same reason: the password input type set above made the field monospace.
        field.typeface = Typeface.DEFAULT

        val toggle = TintedImageView(this).apply {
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
            // Only the variation bits are compared, so the class flag does not affect the check.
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
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            field.setSelection(field.text.length)
            // Switching to a password input type sets a monospace typeface, so the default is put
            // back after every toggle.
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
        return AuthFieldHolder(container, field)
    }

    fun updateHardwareInputUi() {
        // A missing key or a failed read both count as forwarding on.
        val enabled = runCatching {
            getSharedPreferences("anydisplay.hardware_input", Context.MODE_PRIVATE).getBoolean("forward_enabled", true)
        }.getOrDefault(true)
        (binding.rowTwo.value as TextView).apply {
            visibility = View.VISIBLE
            setText(if (enabled) R.string.settings_hardware_input_on else R.string.settings_hardware_input_off)
        }
    }

    fun getPrefs(): SharedPreferences = prefsLazy.value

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
        // When not signed in, signOut() still runs so that leftover auth state is cleared before
        // the UI refresh.
        if (!authManager.isSignedIn()) {
            authManager.signOut()
            updateAuthUi()
            return
        }
        // A Dialog shown on a finishing or destroyed activity has no valid window, so this returns
        // instead of showing it.
        if (isFinishing || isDestroyed || !authManager.isSignedIn()) return
        // progressDialog holds one dialog at a time, so any earlier one is closed before this one
        // takes the slot.
        progressDialog?.dismiss()
        val view = layoutInflater.inflate(R.layout.dialog_account, null)
        val avatar = view.findViewById<TextView>(R.id.accountDialogAvatar)
        avatar.visibility = View.GONE
        view.findViewById<ImageView>(R.id.accountDialogProvider).setImageResource(getProviderIconRes())
        view.findViewById<TextView>(R.id.accountDialogName).text = binding.summaryThree.text
        view.findViewById<TextView>(R.id.accountDialogEmail).text = binding.summaryTwo.text
        val tierBadge = view.findViewById<TextView>(R.id.accountDialogTier)
        tierBadge.visibility = binding.summaryFour.visibility
        tierBadge.text = binding.summaryFour.text
        // The badge background is copied through its constant state and mutated so the dialog gets
        // its own drawable; sharing one Drawable between two views would tie their bounds and
        // state together.
        tierBadge.background = binding.summaryFour.background?.constantState?.newDrawable()?.mutate()
        tierBadge.setTextColor(binding.summaryFour.currentTextColor)
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width is the smaller of 480dp and the screen width minus 40dp, e.g. a 360dp-wide
            // screen gives 320dp.
            window?.setLayout(
                minOf(dpToPx(480), resources.displayMetrics.widthPixels - dpToPx(40)),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val currentEmail = authManager.getEmail()?.trim() ?: ""
        view.findViewById<TextView>(R.id.accountDialogPasswordReset).apply {
            // The reset link only applies to email sign-in and needs a non-empty address to send
            // to.
            visibility = if (authManager.getProvider() == "email" && currentEmail.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener {
                // The dialog is closed before the mail is sent, so it does not stay open over
                // whatever the send shows.
                dialog.dismiss()
                sendPasswordResetMail(currentEmail)
            }
        }
        view.findViewById<TextView>(R.id.accountDialogSignOut).setOnClickListener {
            signOut()
        }
        view.findViewById<TextView>(R.id.accountDialogDelete).setOnClickListener {
            confirmAccountDeletion()
        }
        view.findViewById<TextView>(R.id.accountDialogClose).setOnClickListener { dialog.dismiss() }
        // The identity check stops an older dialog's late dismiss from clearing the slot after a
        // newer dialog has taken it.
        dialog.setOnDismissListener { if (progressDialog === dialog) progressDialog = null }
        progressDialog = dialog
        dialog.show()
    }

    fun updateTurnStatus() {
        val config = TurnSupport.config
        val status = TurnSupport.status(this)
        // The relay only counts as in use when a host is also known; an empty host shows the off
        // state.
        val relayInUse = status.inUse && status.host.isNotEmpty()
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
                    // A 99dp radius rounds the ends fully for any row shorter than 198dp, giving a
                    // pill shape.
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
        (binding.rowEight.detail as TextView).text = if (relayInUse) TurnSupport.describe(status.host) else ""
        (binding.rowEight.detail as TextView).visibility = if (relayInUse) View.VISIBLE else View.GONE
        (binding.rowEight.value as TextView).layoutParams = (binding.rowEight.value as TextView).layoutParams.apply {
            (this as LinearLayout.LayoutParams).gravity =
                if (relayInUse) Gravity.TOP else Gravity.CENTER_VERTICAL
        }
    }

}
