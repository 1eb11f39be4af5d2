package net.obvolia.anydisplay

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import net.obvolia.anydisplay.nogms.R
import unnamed.AuthManager
import unnamed.AuthSettings
import unnamed.AuthSubmitListener
import unnamed.BaseActivity
import unnamed.ClickDispatcher2
import unnamed.ColumnLayoutParams
import unnamed.ConnectMode
import unnamed.ConnectState
import unnamed.ConnectorTask
import unnamed.DialogSizeListener
import unnamed.HeartbeatTimer
import unnamed.PendingSubmit
import unnamed.RetryClickListener
import unnamed.ScreenBinding

class ConnectActivity : BaseActivity() {
    lateinit var authManager: AuthManager
    var account: AuthSettings? = null
    var connecting = false
    var wideLayout = false
    var updateChecked = false
    lateinit var binding: ScreenBinding
    var remoteConnector: ConnectorTask? = null
    var directConnecting = false
    var wifiSearch: HeartbeatTimer? = null
    var connectState = ConnectState.IDLE
    var mode: ConnectMode? = null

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
                            // These margins match the 42dp close button, so the title stays
                            // centered and never runs under the button.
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
        // Fields and buttons are added to contentHost later, so they always come below the title
        // row.
        content.addView(contentHost)
        dialog.setContentView(
            ScrollView(this).apply {
                background = GradientDrawable().apply {
                    cornerRadius = 22f * density
                    setColor(Color.WHITE)
                    setStroke((1f * density).toInt(), Color.rgb(216, 224, 232))
                }
                // Clipping to the outline keeps children inside the rounded corners of the
                // background.
                clipToOutline = true
                addView(content)
            }
        )
        dialog.window?.apply {
            // The window background is transparent so only the rounded ScrollView background
            // shows, not a square window frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // When the keyboard opens, the window resizes so the ScrollView can bring the fields
            // into view.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The attributes are read, changed and assigned back; a change to the returned object
            // alone is not applied to the window.
            val layout = attributes
            layout.dimAmount = 0.42f
            attributes = layout
            // The width is 390dp, capped so that 24dp stays free on each side. At density 2 on a
            // 720px screen this gives min(780, 720 - 96) = 624px.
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
        // Only the login flow has no code field; register and reset expect a numeric code.
        val codeInput = if (provider == "login") null else {
            createInputField(InputType.TYPE_CLASS_NUMBER, getString(R.string.auth_code_field))
        }
        val passwordInput = createPasswordField(
            getString(
                if (provider == "login") R.string.auth_password_field else R.string.auth_new_password_field
            )
        )
        // A confirm field exists only for register, and the submit listener receives null
        // otherwise.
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
        val submitHolder = PendingSubmit()
        val submitListener = AuthSubmitListener(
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
                setOnClickListener(ClickDispatcher2(submitListener, 1.toByte()))
                submitHolder.button = this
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
                        // The login dialog is replaced by a register dialog that keeps the email
                        // typed so far.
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
        // The dialog is shown only after every view and listener is attached.
        dialog.show()
    }

    fun getProviderIconRes(): Int {
        // A missing provider and any provider not listed both fall back to the email icon.
        val socialAccount = authManager.currentProvider() ?: return R.drawable.ic_email
        return when (socialAccount) {
            "google" -> R.drawable.ic_google
            "microsoft" -> R.drawable.ic_microsoft
            "apple" -> R.drawable.ic_apple
            else -> R.drawable.ic_email
        }
    }

    fun showModuleRequiredDialog() {
        showNoticeDialog(
            this,
            R.drawable.ic_notice_key,
            R.string.module_required_title,
            R.string.module_required_message,
            R.string.retry,
            null,
            RetryClickListener(this, 8.toByte()),
            48
        )
    }

    fun updateColumnLayout() {
        // This can run before binding is assigned, and it is then a no-op.
        if (!::binding.isInitialized) return
        val uiBinding = binding
        // The wider column is only used for the remote mode on a wide layout.
        val columnMaxResId = if (wideLayout && mode == ConnectMode.REMOTE) {
            R.dimen.connect_column_max_wide
        } else {
            R.dimen.connect_column_max
        }
        val columnMaxWidth = resources.getDimensionPixelSize(columnMaxResId)

        val detailParams = uiBinding.detailLayout.layoutParams as ColumnLayoutParams
        // Layout params are reassigned only when a value changes, because setting them requests a
        // new layout on every call.
        if (detailParams.maxWidth != columnMaxWidth || detailParams.horizontalBias != 0.5f) {
            detailParams.maxWidth = columnMaxWidth
            detailParams.horizontalBias = 0.5f
            uiBinding.detailLayout.layoutParams = detailParams
        }

        // Center the content column by splitting any extra width into equal side padding.
        val contentSidePaddingPx = resources.getDimensionPixelSize(R.dimen.connect_content_side)
        // Before the first layout pass the width is 0, so this goes negative; contentWidthPx then
        // falls to 0 and maxOf below keeps the padding at contentSidePaddingPx alone.
        val accessibleWidthPx = uiBinding.sectionOneLayout.width - (contentSidePaddingPx * 2)
        val contentWidthPx = if (accessibleWidthPx > 0) minOf(accessibleWidthPx, columnMaxWidth) else 0
        val extraSpacePx = accessibleWidthPx - contentWidthPx
        // The same value is used for start and end padding so the column stays centered. For
        // example, a width of 1200, side padding 24 and max 600 give accessible 1152, content 600,
        // extra 552, and padding 24 + 276 = 300 on each side.
        val leftPaddingPx = contentSidePaddingPx + maxOf(0, extraSpacePx / 2)
        uiBinding.sectionTwoLayout.setPaddingRelative(
            leftPaddingPx,
            uiBinding.sectionTwoLayout.paddingTop,
            leftPaddingPx,
            uiBinding.sectionTwoLayout.paddingBottom
        )

        // On a narrow layout the toggles fill the row, and on a wide layout they are capped at the
        // segment width.
        val segmentWidthPx = if (wideLayout) {
            resources.getDimensionPixelSize(R.dimen.connect_segment_max)
        } else ViewGroup.LayoutParams.MATCH_PARENT
        listOf(
            uiBinding.filterToggle,
            uiBinding.sortToggle,
            uiBinding.modeToggle
        ).forEach { toggleGroup ->
            val layoutParams = toggleGroup.layoutParams as LinearLayout.LayoutParams
            // Only write back when the width differs, which avoids a relayout when nothing
            // changed.
            if (layoutParams.width != segmentWidthPx) {
                layoutParams.width = segmentWidthPx
                toggleGroup.layoutParams = layoutParams
            }
        }
    }

}
