/*
 * Ten seconds after an audio output request, this undoes the request and shows a failure banner,
 * unless a newer request has replaced it.
 */
package unnamed

import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R

class AudioOutputResetCoroutine(private val activity: DisplayActivity, private val expectedId: Int) {
    suspend fun run() {
        delay(10_000)
        // If the request id has changed or been cleared, the request was answered or superseded,
        // so nothing is reset.
        if (activity.audioOutputRequestId == expectedId) {
            activity.audioOutputTarget = null
            activity.audioOutputRequestId = null
            activity.senderRole = ""
            activity.remoteOverlay?.refreshToolbar()
            activity.remoteOverlay?.showBanner(6_000L, activity.getString(R.string.rc_audio_output_failed))
        }
    }
}
