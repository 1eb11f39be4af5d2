// Another version of the retry loop in RetryLoop.other.kt, on ControlChannel, Flag, ResolutionAttempt,
// ReceiverListener and CoroutineUtils.backoffDelaysMs, which exist nowhere; nothing calls it.
// Kept out of the build (not-built.txt).
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun ControlChannel.resolutionRetryLoop(scope: kotlinx.coroutines.CoroutineScope) {
    val controlChannel = this

    val resolution = Flag()
    var attempt = 0
    while (true) {
        if (!scope.isActive) return
        if (controlChannel.closed) return
        val changed = ResolutionAttempt(controlChannel, resolution.value, ReceiverListener(resolution, 7)).run()
        // A changed attempt resets the count; 24 unchanged attempts in a row end the loop.
        attempt = if (changed) 0 else attempt + 1
        if (!scope.isActive) return
        if (controlChannel.closed) return
        // A missing condition means retry; one that throws means stop.
        val shouldRetry = runCatching { controlChannel.retryCondition?.invoke() ?: true }.getOrDefault(false)
        if (!resolution.value || !shouldRetry || attempt >= 24) return
        if (changed) {
            runCatching { controlChannel.onSuccess?.invoke() }
        }
        // Index is capped at 4, so every attempt from the fourth on reuses the same delay.
        val backoff = CoroutineUtils.backoffDelaysMs[attempt.coerceIn(0, 4)]
        delay(backoff)
    }
}
