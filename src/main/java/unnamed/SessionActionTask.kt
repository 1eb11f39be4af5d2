/*
 * Wraps one deferred action as a no-argument function; kind picks the action, and first and second
 * are cast to the types that action needs, so a mismatch throws ClassCastException. Kind 2 drives
 * the DisplayActivity through ICE state changes: on connect it starts stats polling and clears
 * status, on disconnect it launches a fallback watcher, and on failure it either schedules a
 * transport retry or ends the session. Other kinds pass protocol messages (audio, touch, pen,
 * webcam, camera view) into the activity, swap a native video session's surface or codec, or
 * attach and detach a webcam track. Kind 15 builds the receive-only peer connection and replays
 * buffered signaling. Kind 8 returns a match result; every other branch returns Unit.
 */
package unnamed

import android.app.Dialog
import android.util.Log
import android.view.Surface
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AudioConfigMessage
import net.obvolia.anydisplay.protocol.CameraViewState
import net.obvolia.anydisplay.protocol.PenConfigMessage
import net.obvolia.anydisplay.protocol.TouchConfigMessage
import net.obvolia.anydisplay.protocol.WebcamControlMessage
import net.obvolia.anydisplay.protocol.WebcamStatusPayload
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RtpTransceiver

// Deferred actions; kind selects the action, first and second carry its arguments.
class SessionActionTask(
    val first: Any?,
    val second: Any?,
    val kind: Byte
) : () -> Any? {


    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> {
                val controller = first as UiHelper
                val next = second as () -> Any?
                (controller.delegate as Dialog).dismiss()
                next()
                return Unit
            }
            2 -> {
                val state = first as PeerConnection.IceConnectionState
                val activity = second as DisplayActivity
                when (state) {
                    PeerConnection.IceConnectionState.CONNECTED, PeerConnection.IceConnectionState.COMPLETED -> {
                        // Reaching CONNECTED or COMPLETED cancels any pending reconnect watcher,
                        // so it cannot act on a link that has recovered.
                        activity.reconnectJob?.cancel()
                        activity.reconnectJob = null
                        // The null check keeps a single stats loop when ICE reports CONNECTED and
                        // then COMPLETED.
                        if (activity.monitorJob == null) {
                            activity.monitorJob = activity.scope.launch { activity.StatsPollLoop() }
                        }
                        activity.onIceConnected()
                        if (activity.isRemoteMode()) {
                            activity.showRemoteControls()
                        }
                        activity.binding.statusTitle.setText(activity.getString(if (activity.isWebcamMode()) R.string.webcam_only_title else R.string.streaming))
                        if (activity.isCameraMode()) {
                            if (activity.binding.statusOverlay.visibility == View.VISIBLE) {
                                activity.binding.statusText.setText(R.string.cv_status_waiting)
                            }
                        } else if (!activity.statusPinned && (activity.pendingFirstFrame == null || activity.firstFrameRendered)) {
                            activity.binding.statusOverlay.visibility = View.GONE
                        }
                    }
                    PeerConnection.IceConnectionState.DISCONNECTED -> {
                        if (activity.isRemoteMode()) {
                            val remoteInputOverlay = activity.remoteOverlay
                            if (remoteInputOverlay != null) {
                                val string = remoteInputOverlay.context.getString(R.string.rc_status_reconnecting)
                                remoteInputOverlay.showDialog(true, string, null, null, null)
                            }
                        }
                        val reconnectJob = activity.reconnectJob
                        // Only one fallback watcher runs at a time; a finished or cancelled job is
                        // replaced by a fresh one.
                        if (reconnectJob == null || !reconnectJob.isActive) {
                            activity.reconnectJob = activity.scope.launch { IceFallbackWatcher(activity).invokeSuspend() }
                        }
                    }
                    PeerConnection.IceConnectionState.FAILED, PeerConnection.IceConnectionState.CLOSED -> {
                        activity.reconnectJob?.cancel()
                        activity.reconnectJob = null
                        val receiver = activity.videoReceiver
                        // A retry is tried only for FAILED, not CLOSED, in remote or camera mode,
                        // with a receiver whose transport allows it; the early return skips the
                        // error path.
                        if (state == PeerConnection.IceConnectionState.FAILED && (activity.isRemoteMode() || activity.isCameraMode()) && receiver != null) {
                            val transport = receiver.transport
                            if (transport != null && transport.canRetry) {
                                val retry = DisplayAction(activity, 3)
                                activity.reconnectJob = activity.scope.launch { IceTimeoutWatcher(activity, retry).invokeSuspend() }
                                return Unit
                            }
                        }
                        // Setting sessionErrored also keeps ActivityTimeoutTask kind 4 from later
                        // showing its config-timeout dialog.
                        activity.sessionErrored = true
                        if (activity.isRemoteMode()) {
                            activity.onConnectionLost()
                        } else if (activity.isCameraMode()) {
                            activity.onCameraViewFailed()
                        } else {
                            activity.finish()
                        }
                    }
                    else -> {
                    }
                }
                return Unit
            }
            3 -> {
                (first as DisplayActivity).applyAudioConfig(second as AudioConfigMessage)
                return Unit
            }
            4 -> {
                val activity = first as DisplayActivity
                val touchConfigMessage = second as TouchConfigMessage
                val jo = activity.touchZoom
                // Touch zoom is enabled only when the message enables it and the activity is not
                // in webcam mode.
                jo?.setEnabled(touchConfigMessage.enabled && !activity.isWebcamMode())
                val jo2 = activity.touchZoom
                jo2?.startGesture(touchConfigMessage.mode)
                return Unit
            }
            5 -> {
                val activity = first as DisplayActivity
                val message = second as WebcamControlMessage
                // On "stop" the active control and the resume-on-foreground flag are cleared
                // first, so nothing restarts the webcam later.
                if (message.action == "stop") {
                    activity.activeWebcamControl = null
                    activity.resumeWebcamOnForeground = false
                    activity.stopWebcam("stopped-by-client", true)
                } else {
                    val streamMode = activity.configMessage?.streamMode
                    // Unless the stream mode is "webrtc" or supportsWebcam accepts it, the host
                    // gets an error status; with no config yet, null is passed to supportsWebcam.
                    if (streamMode != "webrtc" && !DisplayActivity.supportsWebcam(streamMode)) {
                        activity.webrtcSession?.sendRaw(WebcamStatusPayload.build("error", reason = "not-supported"))
                    } else {
                        activity.activeWebcamControl = message
                        // While backgrounded, the message is kept as active and the webcam is
                        // flagged to resume on return, and the host is told it stopped.
                        if (!activity.isInForeground) {
                            activity.resumeWebcamOnForeground = true
                            activity.webcamInterruptedByBackground = true
                            activity.webrtcSession?.sendRaw(WebcamStatusPayload.build("stopped", reason = "app-backgrounded"))
                        } else if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                            activity.startWebcam(message)
                        } else {
                            // The message waits in pendingWebcamControl until the permission
                            // result arrives.
                            activity.pendingWebcamControl = message
                            activity.cameraPermissionLauncher.launch("android.permission.CAMERA")
                        }
                    }
                }
                return Unit
            }
            6 -> {
                val activity = first as DisplayActivity
                // The incoming state is merged with the current one before it is applied.
                activity.applyCameraViewState((second as CameraViewState).mergedWith(activity.cameraViewState))
                return Unit
            }
            7 -> {
                (first as DisplayActivity).applyPenConfig(second as PenConfigMessage)
                return Unit
            }
            8 -> {
                val patternMatcher = first as Regex
                val charSequence = second as CharSequence
                // Searches from the start; returns null when there is no match.
                return patternMatcher.find(charSequence, 0)
            }
            9 -> {
                val remoteInputOverlay = first as CanvasController
                // The overlay is dismissed before the action runs.
                remoteInputOverlay.dismissOverlay(false)
                (second as DisplayAction).invoke()
                return Unit
            }
            10 -> {
                val receiver = first as NativeVideoSession
                val surface = second as Surface
                // Surfaces are compared by identity. The decoder is also rebuilt when none exists
                // yet, even for the same surface. This runs on the decode thread (setSurface).
                if (receiver.surface !== surface || receiver.decoder == null) {
                    receiver.surface = surface
                    receiver.reconfigureDecoder()
                }
                return Unit
            }
            11 -> {
                val codec = first as String
                val receiver = second as NativeVideoSession
                // Any value other than "hevc" maps to "h264". The frame-drop count resets only when
                // the codec name actually changes, and the decoder is then rebuilt for it.
                val codecName = if (codec == "hevc") "hevc" else "h264"
                if (codecName != receiver.codecName) {
                    receiver.codecName = codecName
                    receiver.frameDropCount = 0
                    receiver.reconfigureDecoder()
                }
                return Unit
            }
            13 -> {
                val webRtcSession = first as WebRtcSession
                var z = false
                // The eligibility check and setTrack happen under the session lock, so a
                // concurrent release cannot clear the peer or track between them.
                synchronized(webRtcSession.lock) {
                    if (!webRtcSession.released && webRtcSession.peerConnection != null && webRtcSession.webcamTrack != null) {
                        z = true
                    }
                    if (z) {
                        // The track goes on the sender of the video section the host's offer
                        // receives on (applyOffer let it send); detachWebcam takes it off again.
                        val sender = webRtcSession.peerConnection.transceivers.firstOrNull { it.direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY }?.sender
                        webRtcSession.webcamSender = sender
                        // The false argument means the sender does not take ownership of the
                        // track, so disposing the sender leaves the track alive; z ends true only
                        // if setTrack succeeded.
                        z = sender != null && sender.setTrack(webRtcSession.webcamTrack, false)
                    }
                }
                if (!z) {
                    Log.e("WebRTCSession", "attachWebcamTrack unavailable (no peer or track)")
                }
                (second as (Boolean) -> Any?)(z)
                return Unit
            }
            14 -> {
                (first as WebRtcSession).detachWebcam()
                (second as () -> Any?)()
                return Unit
            }
            15 -> {
                return connectPeer()
            }
            else -> {
                // The audio-sink kinds (12 adds, the others removed an AudioTrack sink) need
                // AudioTrack.addSink/removeSink and AudioTrackSink, which this WebRTC build lacks;
                // they are in SessionActionTask.lib.kt, kept out. Nothing builds them.
                // Kind 1 (a RouteSelector's listener removal, of another app version) is in
                // SessionActionTask.other.kt, kept out: nothing builds it, RouteSelector exists nowhere.
                return Unit
            }
        }
    }

    // Creates the receive-only peer for the request's generation, then replays the buffered offer and candidates.
    private fun connectPeer(): Any {
        val session = first as WebRtcSession
        val request = second as SetupRequest
        // The peer left over from an earlier setup is disposed before a new one is built.
        WebRtcSession.disposeSnapshot(request.stalePeer)
        val generation = request.generation
        // A release, or a newer setup that bumped the generation, makes this request stale, and
        // then nothing is created.
        val current = synchronized(session.lock) {
            !session.released && session.generation == generation
        }
        if (current) {
            // Without useLowLatency the ICE server list is empty, so no STUN or TURN servers are
            // used.
            val iceServers = if (session.useLowLatency) {
                TurnConfig.buildIceServers(session.appContext)
            } else {
                emptyList()
            }
            val rtcConfiguration = PeerConnection.RTCConfiguration(iceServers)
            rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // GATHER_ONCE stops candidate gathering after the first round instead of continuing as
            // networks change.
            rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            val peerObserver = PeerObserver(session, generation)
            val connection = session.peerFactory.createPeerConnection(rtcConfiguration, peerObserver)
            if (connection != null) {
                val type = MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                // The peer only receives video; the host's offer supplies the media.
                val transceiver = connection.addTransceiver(type, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY))
                // Codec preferences are set only when disableHardwareAudio is on; any failure is
                // caught and logged, and setup carries on with the default order.
                if (session.disableHardwareAudio) {
                    val prefs = runCatching {
                        val codecs = session.peerFactory.getRtpReceiverCapabilities(type).codecs
                        val sorted = codecs.sortedWith(StringComparator(10))
                        transceiver.setCodecPreferences(sorted)
                        Log.i("WebRTCSession", "[CameraView] viewer answer video codec order=" + sorted.map { it.name }.distinct())
                    }
                    val error = prefs.exceptionOrNull()
                    if (error != null) {
                        Log.w("WebRTCSession", "camera codec preferences failed", error)
                    }
                }
                // Creation ran outside the lock, so the generation is checked again; if the
                // session moved on meanwhile, the new connection is disposed rather than
                // installed.
                val attached = synchronized(session.lock) {
                    if (!session.released && session.generation == generation) {
                        session.peerConnection = connection
                        true
                    } else {
                        false
                    }
                }
                if (!attached) {
                    Log.w("WebRTCSession", "setup: created peer discarded (stale generation $generation)")
                    WebRtcSession.disposeSnapshot(PendingMessages(connection, null, null, null, null))
                } else {
                    // The offer and candidates are taken and cleared in one locked step, so each
                    // buffered item is replayed only once.
                    val pending = synchronized(session.lock) {
                        val offer = session.pendingOffer
                        val candidates = session.pendingWork.toList()
                        session.pendingOffer = null
                        session.pendingWork.clear()
                        Pair(offer, candidates)
                    }
                    val offer = pending.first
                    // Each candidate is posted after the offer, so applyOffer is queued ahead of
                    // applyCandidate; candidates are posted only when an offer was buffered.
                    if (offer != null) {
                        val sdp = offer.first
                        val callback = offer.second
                        session.post { session.applyOffer(sdp, callback) }
                        for (candidate in pending.second) {
                            // (sdp, sdpMid, sdpMLineIndex)
                            session.post { session.applyCandidate(candidate.second, candidate.third, candidate.first) }
                        }
                    }
                }
            }
        }
        return Unit
    }
}
