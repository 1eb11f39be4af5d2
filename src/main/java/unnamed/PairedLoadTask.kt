package unnamed

import kotlinx.coroutines.CoroutineScope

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
