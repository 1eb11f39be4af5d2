// A reconnect loop of another app version, on StateWatcher, SessionLaunchJob, WebRtcStep and
// DispatchDelays, which exist nowhere; nothing calls it.
// Kept out of the build (not-built.txt).
/*
 * Repeats connection attempts through a SessionLaunchJob whose WebRtcStep writes hostChanged. That
 * flag selects the mode of the next attempt and must be true for another attempt to follow.
 * Failures are counted in a row and reset on success.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Connects through [owner] again and again while the scope is active and [owner] isn't stopped,
 * backing off after failures and giving up after 24 failures in a row.
 */
internal class RetryLoop(
    private val owner: StateWatcher,
) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        val hostChanged = Ref.BooleanRef()
        var failures = 0
        while (true) {
            if (!scope.isActive || owner.stopped) return
            val selected = hostChanged.element
            val ok = coroutineScope {
                SessionLaunchJob(owner, selected, WebRtcStep(hostChanged, 8)).invoke()
            }
            if (ok) failures = 0 else failures++
            if (!scope.isActive || owner.stopped) return
            val hasToken: Boolean = try {
                // A missing canReconnect counts as allowed, and one that throws counts as refused.
                owner.canReconnect?.invoke() ?: true
            } catch (ignored: Throwable) {
                false
            }
            if (!hostChanged.element || !hasToken || failures >= 24) return
            if (ok) {
                try {
                    owner.onConnected?.invoke()
                } catch (ignored: Throwable) {
                }
            }
            // The index is clamped to 0..4. A success uses the first entry, one failure uses the
            // second, and four or more failures use the last.
            delay(DispatchDelays.retryDelays[failures.coerceIn(0, 4)])
            if (!scope.isActive || owner.stopped) return
            // Loop back to the guard check and connect again.
        }
    }
}
