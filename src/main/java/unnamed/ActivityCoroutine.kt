package unnamed

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.camera.CameraRecordingsActivity

// ---------------------------------------------------------------------------
// Extension functions for ConnectActivity and CameraRecordingsActivity
// ---------------------------------------------------------------------------

suspend fun ConnectActivity.signOutActivity() {
    authManager.revokeRefreshToken()
    account = null
    progressDialog?.dismiss()
    updateAuthUi()
    refresh(true)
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
