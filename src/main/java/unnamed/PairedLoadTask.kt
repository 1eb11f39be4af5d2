package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Starts both value loaders on [scope] and pairs their results.
 * The loaders are DispatchJob's kinds 0 and 1 (the update policy and the latest release); DispatchJob's
 * last kind runs this.
 */
class PairedLoadTask {
    suspend operator fun invoke(scope: CoroutineScope): Pair<Any?, Any?> {
        // Both loaders start before either is awaited, so they run concurrently; the pair is
        // always (first, second), whatever order they finish in.
        val first = scope.async { DispatchJob(0).run() }
        val second = scope.async { DispatchJob(1).run() }
        val firstValue = first.await()
        val secondValue = second.await()
        return Pair(firstValue, secondValue)
    }
}
