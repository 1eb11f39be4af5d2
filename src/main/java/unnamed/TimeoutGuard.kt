package unnamed

import kotlinx.coroutines.delay

private suspend fun guardTimeout(
    guard: Flag,
    registry: CameraShareHost,
    session: ActiveSession,
) {
    try {
        delay(15000)
    } finally {
        // Unregister and close the session once, whether the wait ended or was cancelled.
        if (!guard.done) {
            // Setting the flag first keeps cleanup from running twice.
            guard.done = true
            registry.pendingRooms.remove(session)
            runCatching { session.close() }
        }
    }
}
