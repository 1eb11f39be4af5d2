package unnamed

import android.os.SystemClock
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import net.obvolia.anydisplay.ConnectActivity

suspend fun ConnectActivity.runPeerConnection() {
    // Both lookups run in parallel; a timeout leaves the check empty.
    val check = withTimeoutOrNull(9_000L) {
        val policyDeferred = async { fetchUpdatePolicy() }
        val releaseDeferred = async { fetchLatestRelease() }
        UpdateCheck(policyDeferred.await(), releaseDeferred.await())
    }
    val profile = ConnectActivity.DEFAULT_PROFILE
    val offers = profile.data as UpdateProfile
    val loaded = check?.policyResult as? PolicyLoaded
    val policy = loaded?.policy
    val release = check?.latestRelease
    val previous = profile.action as UpdateGate?
    val storeUrl = (previous as? BlockedInstall)?.storeUrl ?: ""
    val updateDecision: UpdateGate = if (policy == null) {
        if (previous != null) {
            BlockedInstall(storeUrl)
        } else {
            IdleState(null)
        }
    } else {
        when (decideUpdate(policy, release)) {
            UpdateDecision.CONTINUE -> IdleState(null)
            UpdateDecision.SHOW_UPDATE -> {
                val forced = policy.mode == ForceMode.FORCE
                // SHOW_UPDATE is only returned when the release has a version code, so this check
                // always holds.
                val latest = checkNotNull(release)
                val offer = PeerRecord(latest.versionCode, latest.name, latest.description, forced)
                if (forced) ConnectedState(offer) else IdleState(offer)
            }
            UpdateDecision.FORCE_UNAVAILABLE -> BlockedInstall(policy.storeUrl)
        }
    }
    when (updateDecision) {
        is IdleState -> {
            profile.action = null
            val offer = updateDecision.offer
            if (offer != null) {
                // Versions that were already dismissed are not offered again.
                offers.action = if ((offers.data as LinkedHashSet<*>).contains(offer.versionCode)) null else offer
            } else if (loaded != null && policy == null) {
                offers.action = null
            }
        }
        is ConnectedState -> {
            profile.action = updateDecision
            offers.action = null
        }
        is BlockedInstall -> {
            // A forced offer already on screen stays unless its version is below the policy
            // minimum.
            val forcedOffer = (previous as? ConnectedState)?.offer
            if (forcedOffer == null || policy != null && forcedOffer.versionCode < policy.minVersionCode) {
                profile.action = updateDecision
            }
            offers.action = null
        }
    }
    // A loaded result with no policy also counts as settled, which cancels the 30 s retry.
    val updateAvailable = if (loaded != null) {
        policy == null || decideUpdate(policy, release) == UpdateDecision.SHOW_UPDATE
    } else {
        false
    }
    val retry = updateRetry
    val now = SystemClock.elapsedRealtime()
    retry.active = false
    // Check again in 30 s unless this check settled the update state.
    retry.nextAttemptAt = if (updateAvailable) null else now + 30_000L
    updateCheckDone = true
    connectionLoop?.stop(3)
    connectionLoop = null
    if (profile.isInactive()) panelLayout = null
    refreshUpdateDialog()
    flushPendingConnection()
}

/**
 * Example: minVersionCode 40 with release 42 shows the update. Release 38 or none gives
 * FORCE_UNAVAILABLE in FORCE mode, otherwise CONTINUE.
 */
private fun decideUpdate(policy: UpdatePolicy, release: PeerRecord?): UpdateDecision {
    val latestCode = release?.versionCode
    return when {
        latestCode != null && latestCode >= policy.minVersionCode -> UpdateDecision.SHOW_UPDATE
        policy.mode == ForceMode.FORCE -> UpdateDecision.FORCE_UNAVAILABLE
        else -> UpdateDecision.CONTINUE
    }
}

suspend fun ConnectActivity.resetAuthAndRefresh() {
    authManager.signOut()
    account = null
    progressDialog?.dismiss()
    updateAuthUi()
    refresh(true)
}
