/*
 * Builds the connect screen's full-height bottom sheets and starts browser-based OAuth sign-in.
 * createBottomSheet puts a header (cancel, title and action views), a divider and a weighted body
 * into one sheet. It returns the body and the action view so the caller can fill the body and wire
 * the action; only cancel gets a click handler here. signIn hides the sign-in options and builds
 * an authorization request with PKCE verifier, state, nonce, scopes and an optional
 * identity-provider hint, then turns it into a browser intent, using a Custom Tabs session when
 * one has connected. That intent is wrapped for AppAuth's AuthorizationManagementActivity and
 * launched through authLauncher. signIn reads binding, authManager and authLauncher, so those
 * lateinit fields must be assigned before it runs.
 */
package net.obvolia.anydisplay

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.net.nsd.NsdManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.RemoteException
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.security.SecureRandom
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import net.obvolia.anydisplay.nogms.R
import net.openid.appauth.AuthorizationManagementActivity
import unnamed.AuthManager
import unnamed.BaseActivity
import unnamed.ConnectState
import unnamed.RegistrationState
import unnamed.ScreenBinding
import unnamed.ServiceDiscoveryListener
import unnamed.ServiceRegistrationListener
import unnamed.SheetShowListener
import unnamed.a4
import unnamed.am
import unnamed.au0
import unnamed.b4
import unnamed.b5
import unnamed.bn0
import unnamed.d40
import unnamed.e40
import unnamed.eb
import unnamed.f2
import unnamed.ga
import unnamed.jn
import unnamed.kn
import unnamed.l40
import unnamed.la
import unnamed.na
import unnamed.p8
import unnamed.p90
import unnamed.pn
import unnamed.q8
import unnamed.t2
import unnamed.ta
import unnamed.uz
import unnamed.uz0
import unnamed.v8
import unnamed.wz
import unnamed.x1

class ConnectActivity : BaseActivity() {
    /**
     * Stays null until something assigns it; nothing in this class reads or writes it.
     */
    var welcomeSheet: t2? = null
    /**
     * Reading any of these lateinit fields before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authManager: AuthManager
    lateinit var binding: ScreenBinding
    lateinit var backoff: ga
    lateinit var statusTracker: am
    lateinit var authLauncher: f2

    /** Builds a bottom sheet with a title bar (cancel, title, action); returns the sheet, its body and the action view. */
    fun createBottomSheet(title: String, cancelText: String, actionText: String): Triple<na, LinearLayout, TextView> {
        val density = resources.displayMetrics.density
        val typedValue = TypedValue()
        // Uses the theme's bottomSheetDialogTheme when the attribute resolves, otherwise the
        // library's light bottom-sheet style.
        val themeId = if (theme.resolveAttribute(R.attr.bottomSheetDialogTheme, typedValue, true))
            typedValue.resourceId else R.style.Theme_Design_Light_BottomSheetDialog
        val sheet = na(this, themeId)
        sheet.j = true
        sheet.k = true
        sheet.p = la(sheet)
        sheet.b().j(1)
        sheet.n = sheet.context.theme
            .obtainStyledAttributes(intArrayOf(R.attr.enableEdgeToEdge))
            .getBoolean(0, false)
        sheet.n = sheet.context.theme
            .obtainStyledAttributes(intArrayOf(R.attr.enableEdgeToEdge))
            .getBoolean(0, false)
        val accentColor = Color.parseColor("#168FE3")
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val rootBackground = GradientDrawable()
        rootBackground.setColor(Color.parseColor("#F6F8FA"))
        val radius = 14.0f * density
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded. At density 3 that is a 42px
        // radius.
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
        // END gravity pins the action to the right edge in left-to-right layouts, opposite the
        // cancel view at START.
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
        // Cancel is the only view wired here; the action view comes back without a listener for
        // the caller to set.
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
        // The 96dp side margins keep the centered title from running under the cancel and action
        // views; longer titles are cut with an ellipsis on one line.
        val titleMargin = (96.0f * density).toInt()
        titleParams.marginStart = titleMargin
        titleParams.marginEnd = titleMargin
        titleView.layoutParams = titleParams
        header.addView(titleView)
        header.addView(actionView)
        // Header is a fixed 56dp tall, e.g. 168px at density 3.
        header.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (56.0f * density).toInt())
        root.addView(header)
        val divider = View(this)
        divider.setBackgroundColor(Color.parseColor("#D8E0E8"))
        // Half a dp, but never under one pixel. At density 1.5, 1.5 truncates to 1 and 1/2 is 0,
        // so it becomes 1. At density 4 the result is 2.
        val dividerHeight = maxOf(1, (1.0f * density).toInt() / 2)
        divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight)
        root.addView(divider)
        val body = LinearLayout(this)
        body.orientation = LinearLayout.VERTICAL
        // Zero height with weight 1 makes the body take all space left under the header and
        // divider.
        body.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        root.addView(body)
        val decorView = window.decorView
        // Height of the status bar inset, 0 when insets are not available yet
        val insets = au0.a(decorView)
        val topInset = insets?.a?.h(1)?.b ?: 0
        // For example, 2400px screen height, a 100px top inset and density 3 give 2400 - 100 - 30
        // = 2270px.
        val sheetHeight = resources.displayMetrics.heightPixels - topInset - (10.0f * density).toInt()
        sheet.setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight))
        val sheetWindow = sheet.window
        if (sheetWindow != null) {
            // ADJUST_RESIZE shrinks the sheet window when the soft keyboard opens, so fields in
            // the body stay reachable.
            sheetWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        // The show listener gets the same root and height used for setContentView.
        sheet.setOnShowListener(SheetShowListener(root, sheet, sheetHeight))
        return Triple(sheet, body, actionView)
    }

    fun signIn(provider: String) {
        binding.signInOptions.visibility = View.GONE
        binding.loadingProgress.visibility = View.VISIBLE
        binding.primaryButton.isEnabled = false
        binding.secondaryButton.isEnabled = false
        binding.tertiaryButton.isEnabled = false
        val manager = authManager
        // Only google, apple, microsoft and email pass; any other value makes require throw
        // IllegalArgumentException.
        require(provider == "google" || provider == "apple" || provider == "microsoft" || provider == "email")
        // The provider is kept on the manager and also in shared preferences, which outlive this
        // activity instance.
        manager.pendingProvider = provider
        manager.context.getSharedPreferences("keycloak_auth_preferences", 0).edit()
            .putString("pending_provider", provider).apply()
        val verifierRandom = SecureRandom()
        val verifierBytes = ByteArray(64)
        verifierRandom.nextBytes(verifierBytes)
        // 64 random bytes encode to 86 URL-safe characters with no padding or line breaks.
        val codeVerifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val configuration = AuthManager.serviceConfiguration
        val redirectUri = Uri.parse("net.obvolia.anydisplay.nogms:/oauth2redirect")
        val builder = p8(0)
        builder.l = HashMap<Any?, Any?>()
        uz0.g(configuration, "configuration cannot be null")
        builder.c = configuration
        uz0.f("anydisplay-android", "client ID cannot be null or empty")
        builder.a = "anydisplay-android"
        uz0.f("code", "expected response type cannot be null or empty")
        builder.d = "code"
        builder.k = redirectUri
        val stateRandom = SecureRandom()
        val stateBytes = ByteArray(16)
        stateRandom.nextBytes(stateBytes)
        // 16 random bytes encode to a 22-character value; the nonce below is built the same way.
        val requestState = Base64.encodeToString(stateBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        if (requestState != null) {
            uz0.f(requestState, "state cannot be empty if defined")
        }
        builder.f = requestState
        val nonceRandom = SecureRandom()
        val nonceBytes = ByteArray(16)
        nonceRandom.nextBytes(nonceBytes)
        val nonce = Base64.encodeToString(nonceBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        if (nonce != null) {
            uz0.f(nonce, "nonce cannot be empty if defined")
        }
        builder.g = nonce
        val defaultVerifierRandom = SecureRandom()
        val defaultVerifierBytes = ByteArray(64)
        defaultVerifierRandom.nextBytes(defaultVerifierBytes)
        builder.d(Base64.encodeToString(defaultVerifierBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
        if (TextUtils.isEmpty("openid profile email offline_access")) {
            builder.e = null
        } else {
            // Splitting on runs of spaces gives four scopes: openid, profile, email and
            // offline_access.
            val scopes = "openid profile email offline_access".split(Regex(" +"))
            builder.e = p90.x(scopes)
        }
        builder.d(codeVerifier)
        uz0.f("login", "prompt must be null or non-empty")
        builder.b = "login"
        // Email sign-in adds no extra parameter. Any other provider is sent as kc_idp_hint, e.g.
        // kc_idp_hint=google.
        val additionalParameters: Map<String, String> = if (provider == "email") {
            emptyMap()
        } else {
            mapOf("kc_idp_hint" to provider)
        }
        builder.l = pn.i(additionalParameters, q8.s)
        // Each builder field is read back with a cast; a field holding another type would throw
        // ClassCastException here.
        val requestConfiguration = builder.c as v8
        val clientId = builder.a as String
        val responseType = builder.d as String
        val requestRedirectUri = builder.k as Uri
        val prompt = builder.b as String?
        val scope = builder.e as String?
        val builtState = builder.f as String?
        val builtNonce = builder.g as String?
        val builtVerifier = builder.h as String?
        val codeChallenge = builder.i as String?
        val challengeMethod = builder.j as String?
        val parameters = builder.l as Map<*, *>
        // The parameters are copied into a new HashMap and wrapped read-only, so later changes to
        // builder.l do not reach the request.
        val parameterCopy = Collections.unmodifiableMap(HashMap(parameters))
        val request = q8(
            requestConfiguration, clientId, responseType, requestRedirectUri, null, null, prompt, null, scope,
            builtState, builtNonce, builtVerifier, codeChallenge, challengeMethod, null, null, null, parameterCopy
        )
        val service = manager.authService
        // A disposed auth service stops sign-in with IllegalStateException before any browser work
        // starts.
        if (service.a) {
            throw IllegalStateException("Service has been disposed and rendered inoperable")
        }
        // Wait briefly for the Custom Tabs connection before opening a session
        val tabManager = service.d as x1
        val connectionLatch = tabManager.c as CountDownLatch
        try {
            // Waits at most one second and ignores whether the latch reached zero. A slow
            // connection just leaves the client null and falls back to a sessionless intent.
            connectionLatch.await(1L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            l40.b().c(4, null, "Interrupted while waiting for browser connection", emptyArray<Any>())
            // Counting down after an interrupt lets later waits on this latch return at once.
            connectionLatch.countDown()
        }
        val client = (tabManager.b as AtomicReference<*>).get() as kn?
        var session: b5?
        if (client != null) {
            val tabsService = client.a as wz
            val callback = jn()
            callback.attachInterface(callback, "android.support.customtabs.ICustomTabsCallback")
            Handler(Looper.getMainLooper())
            session = try {
                // A session object is made only when this call returns true. False or a
                // RemoteException leaves session null and logs the failure.
                if ((tabsService as uz).a(callback)) {
                    b5(tabsService, callback, client.b)
                } else {
                    null
                }
            } catch (e: RemoteException) {
                null
            }
            if (session == null) {
                l40.b().c(5, null, "Failed to create custom tabs session through custom tabs client", emptyArray<Any>())
                session = null
            }
        } else {
            session = null
        }
        var intent = Intent("android.intent.action.VIEW")
        if (session != null) {
            // Targets the same browser package whose Custom Tabs service supplied the session.
            intent.setPackage((session.c as ComponentName).packageName)
            val sessionCallback = session.b as jn
            val sessionExtras = Bundle()
            sessionExtras.putBinder("android.support.customtabs.extra.SESSION", sessionCallback)
            intent.putExtras(sessionExtras)
        }
        // With no session, a null binder is still put under EXTRA_SESSION, because that key's
        // presence is what marks a VIEW intent as a Custom Tabs request.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            val emptySessionExtras = Bundle()
            emptySessionExtras.putBinder("android.support.customtabs.extra.SESSION", null)
            intent.putExtras(emptySessionExtras)
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        intent.putExtras(Bundle())
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        // The disposed state is checked again before the browser descriptor is read.
        if (service.a) {
            throw IllegalStateException("Service has been disposed and rendered inoperable")
        }
        // With no browser recorded on the service, signIn throws ActivityNotFoundException.
        val browser = service.e as ta? ?: throw ActivityNotFoundException()
        val useCustomTab = browser.d
        // The authorization URI starts from the base URI held in the request's configuration
        // field, with redirect_uri, client_id and response_type always appended.
        val uriBuilder = (request.a.a as Uri).buildUpon()
            .appendQueryParameter("redirect_uri", request.h.toString())
            .appendQueryParameter("client_id", request.b)
            .appendQueryParameter("response_type", request.g)
        p90.a(uriBuilder, "display", request.c)
        p90.a(uriBuilder, "login_hint", request.d)
        p90.a(uriBuilder, "prompt", request.e)
        p90.a(uriBuilder, "ui_locales", request.f)
        p90.a(uriBuilder, "state", request.j)
        p90.a(uriBuilder, "nonce", request.k)
        p90.a(uriBuilder, "scope", request.i)
        p90.a(uriBuilder, "response_mode", request.o)
        // The challenge and its method are sent only when the request carries a code verifier.
        if (request.l != null) {
            uriBuilder.appendQueryParameter("code_challenge", request.m)
                .appendQueryParameter("code_challenge_method", request.n)
        }
        p90.a(uriBuilder, "claims", request.p)
        p90.a(uriBuilder, "claims_locales", request.q)
        // The extra parameters are appended last; their keys and values must be Strings or the
        // casts throw.
        for (entry in (request.r as Map<*, *>).entries) {
            uriBuilder.appendQueryParameter(entry.key as String, entry.value as String)
        }
        val authUri = uriBuilder.build()
        // When the browser is flagged as not using a custom tab, a fresh VIEW intent replaces the
        // built one, dropping the session binder and every Custom Tabs extra.
        if (!useCustomTab) {
            intent = Intent("android.intent.action.VIEW")
        }
        // The browser's package overrides any package set from the session earlier.
        intent.setPackage(browser.a)
        intent.data = authUri
        l40.a("Using %s as browser for auth, custom tab = %s", intent.getPackage(), useCustomTab.toString())
        val serviceContext = service.b as Context
        // The browser intent and the request's a() result are packed into an intent for AppAuth's
        // AuthorizationManagementActivity, which opens the browser.
        val managementIntent = Intent(serviceContext, AuthorizationManagementActivity::class.java)
        managementIntent.putExtra("authIntent", intent)
        managementIntent.putExtra("authRequest", request.a())
        managementIntent.putExtra("authRequestType", "authorization")
        // No completion or cancellation PendingIntent is supplied; both extras are explicit nulls.
        managementIntent.putExtra("completeIntent", null as Parcelable?)
        managementIntent.putExtra("cancelIntent", null as Parcelable?)
        authLauncher.U(managementIntent)
    }

}
