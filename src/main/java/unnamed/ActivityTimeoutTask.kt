/*
 * Runs one timed action against a DisplayActivity, picked by the kind byte, and is itself a
 * suspend function so it can be launched directly as a coroutine body. Most kinds wait once and
 * then check the activity's state again before acting, so a timer that fires late does nothing
 * once the condition it guards has cleared. Kind 5 is the exception: it keeps looping, sending one
 * ping a second through the WebRTC session's executor until the activity's destroyed flag is set.
 * Kinds 3 and 6, and any value not listed, fall to the resolution-switch timeout.
 */
package unnamed

import android.util.Log
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R

// Delayed checks and periodic loops for DisplayActivity; kind selects which one runs. Launched as
// a coroutine block (Java: BuildersKt.launch(scope, ..., (Function2) task)).
class ActivityTimeoutTask(val activity: DisplayActivity, val kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        when (kind.toInt()) {
            0 -> {
                // Kind 0 fades the overlay out over 500 ms after 3 s; only when the fade ends is
                // it set GONE, so it stays in the layout while fading.
                delay(3000L)
                activity.binding.overlay.animate().alpha(0.0f).setDuration(500L).withEndAction { activity.binding.overlay.visibility = View.GONE }.start()
            }
            1 -> {
                delay(3000L)
                activity.hideSwitchingOverlay()
            }
            2 -> {
                delay(1200L)
                // The check avoids calling finish on an activity that is already finishing or torn
                // down.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            }
            4 -> {
                delay(25000L)
                // The error dialog appears only if, 25 s after launch, no config has arrived and
                // the session has neither ended nor already reported an error.
                if (activity.configMessage == null && !activity.isFinishing && !activity.isDestroyed && !activity.sessionErrored) {
                    Log.w("DisplayActivity", "Camera view got no config within 25000ms")
                    val string = activity.getString(R.string.cv_connect_timeout)
                    val string2 = activity.getString(R.string.cv_unavailable_title)
                    activity.showErrorDialog(string, string2)
                }
            }
            5 -> {
                // Sends the current counter value once a second until the activity is destroyed.
                while (!activity.destroyed) {
                    val signalingClient = activity.webrtcSession
                    if (signalingClient != null) {
                        // The ping carries the tracker's clock; the pong's echo of it gives the round trip.
                        val value = (activity.latencyTracker.clock.invoke() as Number).toLong().toString()
                        // Pings go out only while the client reports connected; the clock is still
                        // read on every pass where a session exists.
                        if (signalingClient.connected) {
                            try {
                                // Any throw from queueing the send is swallowed, so the loop keeps
                                // its once-a-second pace.
                                signalingClient.executor.execute(SendMessageTask(signalingClient, value, 0))
                            } catch (e: Throwable) {
                            }
                        }
                    }
                    delay(1000L)
                }
            }
            7 -> {
                delay(15000L)
                val switchState = activity.switchState
                // A switch state other than IDLE after 15 s means the mode switch never finished,
                // so it is forced complete and the overlay removed.
                if (switchState != ConfigState.IDLE) {
                    Log.w("DisplayActivity", "Remote display mode switch timed out at stage=" + switchState)
                    activity.onSwitchComplete()
                    activity.hideSwitchingOverlay()
                }
            }
            else -> {
                delay(15000L)
                if (activity.resolutionSwitchPending) {
                    Log.w("DisplayActivity", "Remote resolution switch got no result")
                    activity.resolutionSwitchPending = false
                    // Input is unblocked only when no display mode switch is running; otherwise it
                    // stays blocked for that switch.
                    if (activity.switchState == ConfigState.IDLE) {
                        val remoteInputOverlay = activity.remoteOverlay
                        remoteInputOverlay?.setInputBlocked(false)
                    }
                    activity.updateScaleButton()
                }
            }
        }
    }
}
