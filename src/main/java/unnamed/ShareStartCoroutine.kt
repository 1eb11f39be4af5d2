/*
 * Runs one suspendable action picked by the kind byte set in the constructor. It can forward a
 * Boolean to an authenticate call, start a camera share host, or fire a display activity's idle
 * timeout after a delay. Callers pass it as a suspend block, and arg is read only by kinds 0, 2
 * and 3.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.CameraShareActivity
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.DisplayActivity

class ShareStartCoroutine : suspend (Any?) -> Any? {
    private val kind: Byte
    private val target: Any
    private var flag = false

    constructor(host: CameraShareHost, frontFacing: Boolean) {
        this.kind = 1
        this.target = host
        this.flag = frontFacing
    }

    constructor(target: Any, kind: Byte) {
        this.kind = kind
        this.target = target
    }

    constructor(longDelay: Boolean, activity: DisplayActivity) {
        this.kind = 4
        this.flag = longDelay
        this.target = activity
    }

    override suspend fun invoke(arg: Any?): Any? {
        return when (this.kind.toInt()) {
            0 -> {
                val enabled = arg as Boolean
                (this.target as CameraShareActivity).auth.authenticate(enabled)
            }

            1 -> {
                val host = this.target as CameraShareHost
                // A second start while one is already marked started returns at once.
                if (host.started) return Unit
                host.started = true
                host.frontFacing = this.flag
                // After waiting for the earlier connectJob, started is checked again, so the
                // camera opens only if the start was not undone meanwhile.
                host.connectJob?.join()
                if (host.started) {
                    host.openCamera()
                    host.captureJob = host.ioScope.launch(block = HostTask(host, 0.toByte()))
                    host.presenceJob = host.ioScope.launch(block = HostTask(host, 1.toByte()))
                }
                Unit
            }

            2 -> {
                val enabled = arg as Boolean
                (this.target as ConnectActivity).authManager.authenticate(enabled)
            }

            3 -> {
                val enabled = arg as Boolean
                (this.target as AuthManager).authenticate(enabled)
            }

            else -> {
                // Kind 4 and any kind above 3 end here; longDelay picks 8000 ms over 4000 ms.
                val delayMs = if (this.flag) 8000L else 4000L
                delay(delayMs)
                val activity = this.target as DisplayActivity
                activity.onIdleTimeout(true)
                Unit
            }
        }
    }
}
