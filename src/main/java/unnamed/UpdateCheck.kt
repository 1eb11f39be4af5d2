package unnamed

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import net.obvolia.anydisplay.ConnectActivity

suspend fun ConnectActivity.runUpdateCheck() {
    // Both lookups run in parallel; a timeout leaves the check empty.
    val check = withTimeoutOrNull(9_000L) {
        val policyDeferred = async { fetchUpdatePolicy() }
        val releaseDeferred = async { fetchLatestRelease() }
        Pair(policyDeferred.await(), releaseDeferred.await())
    }
    val profile = ConnectActivity.DEFAULT_PROFILE
    val offers = profile.data
    // A check that finished in time counts as loaded; the fetchers give null for no policy.
    val loaded = check != null
    val policy = check?.first
    val release = check?.second
    val previous = profile.action
    val storeUrl = (previous as? BlockedInstall)?.storeUrl ?: ""
    val updateDecision: ActionResult = if (policy == null) {
        if (previous != null) {
            BlockedInstall(storeUrl)
        } else {
            IdleState(null)
        }
    } else {
        when (decideUpdate(policy, release)) {
            UpdateDecision.CONTINUE -> IdleState(null)
            UpdateDecision.SHOW_UPDATE -> {
                val forced = policy.updateType == UpdateType.FORCE
                // SHOW_UPDATE is only returned when the release has a version code, so this check
                // always holds.
                val latest = checkNotNull(release)
                val offer = AppRelease(latest.versionCode, latest.version, latest.url, forced)
                if (forced) ConnectedState(offer) else IdleState(offer)
            }
            // The policy names no store link, so the blocked dialog offers Retry only.
            UpdateDecision.FORCE_UNAVAILABLE -> BlockedInstall(storeUrl)
        }
    }
    when (updateDecision) {
        is IdleState -> {
            profile.action = null
            val offer = updateDecision.release
            if (offer != null) {
                // Versions that were already dismissed are not offered again.
                offers.action = if (offers.data.contains(offer.versionCode)) null else offer
            } else if (loaded && policy == null) {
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
            val forcedOffer = (previous as? ConnectedState)?.release
            if (forcedOffer == null || policy != null && forcedOffer.versionCode < policy.latestBuild) {
                profile.action = updateDecision
            }
            offers.action = null
        }
    }
    // A loaded result with no policy also counts as settled, which cancels the 30 s retry.
    val updateAvailable = if (loaded) {
        policy == null || decideUpdate(policy, release) == UpdateDecision.SHOW_UPDATE
    } else {
        false
    }
    val retry = updateCheck
    val now = SystemClock.elapsedRealtime()
    retry.active = false
    // Check again in 30 s unless this check settled the update state.
    retry.nextAttemptAt = if (updateAvailable) null else now + 30_000L
    updateCheckDone = true
    updateCheckSnackbar?.dismiss()
    updateCheckSnackbar = null
    // A forced update drops the connection that was waiting for the check.
    if (profile.blockStartup()) pendingConnection = null
    refreshUpdateDialog()
    flushPendingConnection()
}

/**
 * Example: latestBuild 40 with release 42 shows the update. Release 38 or none gives
 * FORCE_UNAVAILABLE in FORCE mode, otherwise CONTINUE.
 */
private fun decideUpdate(policy: AppUpdatePolicy, release: AppRelease?): UpdateDecision {
    val latestCode = release?.versionCode
    return when {
        latestCode != null && latestCode >= policy.latestBuild -> UpdateDecision.SHOW_UPDATE
        policy.updateType == UpdateType.FORCE -> UpdateDecision.FORCE_UNAVAILABLE
        else -> UpdateDecision.CONTINUE
    }
}

private enum class UpdateDecision { CONTINUE, SHOW_UPDATE, FORCE_UNAVAILABLE }

// The two lookups are AppUpdateFetcher's coroutine bodies (0: update policy, 1: CDN latest.json),
// run on the IO dispatcher; each gives null when there is nothing to offer or the request fails.
@Suppress("UNCHECKED_CAST")
private suspend fun fetchUpdatePolicy(): AppUpdatePolicy? =
    withContext(Dispatchers.IO, AppUpdateFetcher(null, 0) as suspend CoroutineScope.() -> AppUpdatePolicy?)

@Suppress("UNCHECKED_CAST")
private suspend fun fetchLatestRelease(): AppRelease? =
    withContext(Dispatchers.IO, AppUpdateFetcher(null, 1) as suspend CoroutineScope.() -> AppRelease?)

suspend fun ConnectActivity.resetAuthAndRefresh() {
    authManager.signOut()
    account = null
    progressDialog?.dismiss()
    updateAuthUi()
    refresh(true)
}
