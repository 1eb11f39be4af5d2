package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Waits for [job] to finish, if any, and then deletes the host's room presence.
 */
class PresenceTask(
    private val job: Job?,
    private val host: CameraShareHost,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The presence delete runs only after job has finished; with a null job it runs at once.
        job?.join()
        // A failed delete is only logged and never rethrown.
        runCatching {
            withContext(Dispatchers.IO) { host.signalingService.deleteDevice() }
        }.exceptionOrNull()?.let { error ->
            Log.w("CameraShareHost", "presence delete failed", error)
        }
    }
}
