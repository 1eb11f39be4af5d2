package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * Waits for [job] to finish, if any, and then deletes the host's room presence.
 */
class PresenceTask(
    private val job: JoinableJob?,
    private val host: CameraShareHost,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The presence delete runs only after job has finished; with a null job it runs at once.
        job?.join()
        // A failed delete is only logged and never rethrown.
        runCatching {
            CompatUtils.runWithContext(IoDispatcher.instance, RoomDeleteBlock(host.roomClient, null, 0))
        }.exceptionOrNull()?.let { error ->
            Log.w("CameraShareHost", "presence delete failed", error)
        }
    }
}

/**
 * Starts both value loaders on [scope] and pairs their results.
 */
class PairedLoadTask {
    suspend operator fun invoke(scope: CoroutineScope): Pair<Any?, Any?> {
        // Both loaders start before either is awaited, so they run concurrently; the pair is
        // always (first, second), whatever order they finish in.
        val first = CompatUtils.startAsync(scope, ValueLoader(null, 0))
        val second = CompatUtils.startAsync(scope, ValueLoader(null, 1))
        val firstValue = first.await()
        val secondValue = second.await()
        return Pair(firstValue, secondValue)
    }
}
