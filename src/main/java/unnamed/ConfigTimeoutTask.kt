package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R

// Ends the remote-control session when no config has arrived for this device
// within `timeoutMs`, unless the activity is already going away.
class ConfigTimeoutTask(
    private val timeoutMs: Long,
    private val deviceId: String,
    private val owner: DisplayActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        delay(timeoutMs)
        // Every condition is read again after the delay, so a new remote device, a config that has
        // arrived, or an ending activity all leave the session alone.
        val isStillStuckConnecting = deviceId == owner.remoteDeviceId &&
            owner.configMessage == null &&
            !owner.isFinishing && !owner.isDestroyed &&
            !owner.sessionEnded && !owner.closing
        if (!isStillStuckConnecting) return
        Log.w("DisplayActivity", "Remote control got no config within ${timeoutMs}ms")
        // Listeners are cleared before ending the session, so this session's callbacks no longer
        // reach the activity while it shuts down.
        owner.webrtcSession?.clearListeners()
        owner.endRemoteSession(owner.getString(R.string.rc_connect_timeout))
    }
}
