package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.camera.CameraRecordingsActivity
import net.obvolia.anydisplay.nogms.R

// ---------------------------------------------------------------------------
// Extension functions for ConnectActivity and CameraRecordingsActivity
// ---------------------------------------------------------------------------

suspend fun ConnectActivity.checkForUpdate() {
    // A fetch that takes longer than 9 seconds yields null. That is handled like a missing policy,
    // so the pending connection goes ahead without any update prompt.
    val updateInfo = withTimeoutOrNull(9_000L) { fetchUpdateInfo() }
    val policy = updateInfo?.first
    // The direct build is kept only if it reaches the policy's latest build. With no policy the
    // bound is Int.MAX_VALUE, so direct is then always null.
    val direct = updateInfo?.second?.takeIf { it.build >= (policy?.latestBuild ?: Int.MAX_VALUE) }
    // These run before any branch, so every return path below leaves the activity ready and the
    // device list closed.
    activityReady = true
    deviceList?.close(3)
    deviceList = null
    if (policy == null) {
        flushPendingConnection()
        return
    }

    val forceUpdate = policy.updateType == UpdateType.FORCE
    if (direct == null) {
        if (forceUpdate) {
            // A forced update with no usable direct build blocks display mode and drops the
            // pending connection. The retry dialog is then the only way forward.
            displayModeBlocked = true
            refreshRunning = false
            pendingConnection = null
            // This avoids stacking a second dialog, and avoids showing one while the activity is
            // not resumed or is finishing.
            if (activeDialog?.isShowing != true &&
                lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !isFinishing
            ) {
                activeDialog = AlertDialog.Builder(this).run {
                    setTitle(R.string.direct_update_required_title)
                    setMessage(R.string.direct_update_temporarily_unavailable)
                    setPositiveButton(R.string.retry, dialogClick)
                    setCancelable(false)
                    create().apply {
                        setOnDismissListener(dialogDismiss)
                        show()
                    }
                }
            }
        } else {
            flushPendingConnection()
        }
        return
    }

    val release = AppRelease(
        build = direct.build,
        version = direct.version,
        downloadUrl = direct.downloadUrl,
        forceUpdate = forceUpdate,
    )
    if (forceUpdate) {
        displayModeBlocked = true
        pendingUpdate = release
        pendingConnection = null
    }
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !isFinishing) {
        showUpdateDialog(release)
    }
    flushPendingConnection()
}

suspend fun ConnectActivity.signOutActivity() {
    authManager.revokeRefreshToken()
    account = null
    accountDialog?.dismiss()
    updateAuthViews()
    updateSession(updateDirectUrl = true)
}

suspend fun CameraRecordingsActivity.loadCameraRecordings() {
    // Loading runs on IO, and items and views are changed only after control returns to the
    // caller's context.
    val loaded = withContext(Dispatchers.IO) { loadRecordings() }
    items.clear()
    items.addAll(loaded)
    emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    adapter.notifyDataSetChanged()
}
