package unnamed

import android.view.View
import java.io.File
import kotlinx.coroutines.CoroutineScope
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
    // RecordingsLoader kind 0 is the listing body; it runs as the block of withContext.
    @Suppress("UNCHECKED_CAST")
    val loaded = withContext(Dispatchers.IO, RecordingsLoader(this, null, 0) as suspend CoroutineScope.() -> Any?) as List<File>
    recordings.clear()
    recordings.addAll(loaded)
    emptyView.visibility = if (recordings.isEmpty()) View.VISIBLE else View.GONE
    adapter.notifyDataSetChanged()
}
