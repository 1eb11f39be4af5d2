package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.CameraShareActivity
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.DisplayActivity

// Several coroutine bodies sharing one class; `variant` selects which one runs.
// Variants 0, 2 and 3 take a Boolean argument (they hand out the relay token), variants 1 and 4 a
// CoroutineScope.
class ActionJob private constructor(
    private val variant: Int,
    private val activity: Any,
    private val micGranted: Boolean,
) : suspend (Any?) -> Any {

    constructor(host: CameraShareHost, micGranted: Boolean) : this(1, host, micGranted)

    /**
     * The Byte picks the variant directly, and `micGranted` is always false.
     */
    constructor(activity: Any, variant: Byte) : this(variant.toInt(), activity, false)

    override suspend fun invoke(p1: Any?): Any {
        // Variants other than 0 to 2 take the last branch and cast `activity` to AuthManager; the
        // DisplayActivity variant 4 of another version is in ActionJob.other.kt, kept out.
        return when (variant) {
            0 -> {
                val auth = (activity as CameraShareActivity).auth
                auth.fetchFreshToken(p1 as Boolean)
            }
            1 -> {
                val host = activity as CameraShareHost
                val scope = host.workScope
                // A second start while already running returns at once without waiting or changing
                // `micGranted`.
                if (host.running) return Unit
                host.running = true
                host.micGranted = micGranted
                // Waits for the previous heartbeat job to finish, so old and new camera work never
                // overlap.
                host.heartbeatJob?.join()
                // The host may have been stopped while waiting for the previous job.
                if (host.running) {
                    host.openCamera()
                    host.iceJob = scope.launch { CameraStateSync(host, 0.toByte()).run() }
                    host.statsJob = scope.launch { CameraStateSync(host, 1.toByte()).run() }
                }
                Unit
            }
            2 -> {
                val auth = (activity as ConnectActivity).authManager
                auth.fetchFreshToken(p1 as Boolean)
            }
            else -> {
                (activity as AuthManager).fetchFreshToken(p1 as Boolean)
            }
        }
    }
}
