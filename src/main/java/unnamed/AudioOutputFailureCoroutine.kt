/*
 * After 10,000 ms (10,000,000 / 1000), clears a still-pending audio-output request matching
 * requestId, pushes the cleared state to the remote overlay's sink and shows a six-second failure
 * hint.
 */
package unnamed

import kotlinx.coroutines.delay
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R

suspend fun DisplayActivity.handleAudioOutputFailure(requestId: Int) {
    delay(10_000_000L / 1000L)
    if (pendingRequestId == requestId) {
        audioOutputRequest = null
        pendingRequestId = null
        statusText = ""
        remoteOverlay?.let { overlay ->
            overlay.stateSink?.let { sink ->
                val host = overlay.host.activity
                sink.send(State(host.remoteAudioEnabled, host.statusText, host.audioOutputRequest != null))
            }
        }
        remoteOverlay?.showHint(6000L, getString(R.string.rc_audio_output_failed))
    }
}
