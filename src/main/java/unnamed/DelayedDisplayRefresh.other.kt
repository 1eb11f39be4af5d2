// A display-switch completion check of another app version (SignalingSession, lastMode, configState);
// nothing calls it.
// Kept out of the build (not-built.txt).
package unnamed

import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity

/**
 * displayId is used as the wait in milliseconds.
 */
internal suspend fun delayedDisplayRefresh(
    displayId: Int,
    activity: DisplayActivity,
    source: SignalingSession,
    token: String,
) {
    val displayDelayMs = displayId

    val displaySwitchSession = activity
    val displaySwitchId = source
    val displaySwitchGeneration = token
    delay(displayDelayMs.toLong())
    // Completes only if session and mode still match the values passed in and config is not idle,
    // so a newer switch makes this a no-op.
    if (displaySwitchSession.webrtcSession == displaySwitchId &&
        displaySwitchSession.lastMode == displaySwitchGeneration &&
        displaySwitchSession.configState != ConfigState.IDLE
    ) {
        displaySwitchSession.onSwitchComplete()
        DisplayActivity.hideSwitchingOverlay(displaySwitchSession, 0, 0, 3)
    }
}
