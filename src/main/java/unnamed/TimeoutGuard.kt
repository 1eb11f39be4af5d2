package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import okhttp3.WebSocket

/** Gives another requester's room 15 s to be answered "busy" before it is closed. */
suspend fun guardTimeout(
    guard: Ref.BooleanRef,
    registry: CameraShareHost,
    session: WebSocket,
) {
    try {
        delay(15000)
    } finally {
        // Unregister and close the session once, whether the wait ended or was cancelled.
        if (!guard.element) {
            // Setting the flag first keeps cleanup from running twice.
            guard.element = true
            registry.pendingConnections.remove(session)
            runCatching { session.close(1000, null) }
        }
    }
}
