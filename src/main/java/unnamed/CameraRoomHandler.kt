/*
 * Processes one block of room text from a camera viewer, but only while that viewer is still the
 * host's active session and is not muted. handle parses the text into lines and routes each
 * envelope by type to handlers that echo pings, switch cameras, change quality, toggle talkback,
 * choose a transport, run the handshake or apply WebRTC signaling. The handshake creates the peer
 * connection that later answers and candidates need, and signaling that arrives before it is
 * dropped. State is shared through the mutable viewer and host objects, including coroutine jobs
 * that are cancelled before they are replaced.
 */
package unnamed

import android.media.MediaFormat
import android.util.Base64
import java.security.SecureRandom
import java.util.Locale
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.CameraShareActivity
import net.obvolia.anydisplay.protocol.CameraShareProtocol
import net.obvolia.anydisplay.protocol.CameraViewProtocol
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.SessionDescription

/**
 * Binds the host, one viewer's request state and the raw room text; handle is the only public
 * entry point.
 */
class CameraRoomHandler(
    private val host: CameraShareHost,
    private val viewer: IncomingRequestState,
    private val roomText: String,
) {
    fun handle() {
        // The check uses identity (!==), so text for a viewer that is no longer the active session
        // is ignored.
        if (host.activeSession !== viewer) return
        if (viewer.muted) return
        for (line in CameraShareProtocol.parseRoomText(roomText)) {
            // Non-envelope lines are skipped, and envelopes run in text order, so a handshake
            // earlier in the same block takes effect before later signaling.
            if (line !is CameraShareProtocol.RoomLine.Envelope) continue
            handleEnvelope(line)
        }
    }

    private fun handleEnvelope(envelope: CameraShareProtocol.RoomLine.Envelope) {
        val payload = envelope.payload
        // Unknown types match no branch and do nothing; ping and latency-ping echo their payload
        // unchanged, and pong refreshes startTimeMillis.
        when (envelope.type) {
            "handshake" -> handleHandshake(payload)
            "ping" -> CameraShareHost.sendFrame(viewer, "pong", payload)
            "pong" -> viewer.startTimeMillis = System.currentTimeMillis()
            "latency-ping" -> CameraShareHost.sendFrame(viewer, "latency-pong", payload)
            "signaling" -> handleSignaling(payload)
            "camera-select" -> {
                // An unparseable selection returns from handleEnvelope, which ends only this
                // envelope; handle goes on to the next line.
                val physicalId = CameraShareProtocol.parseSelect(payload) ?: return
                host.switchCamera(physicalId)
            }

            "camera-quality" -> {
                // Quality changes are honoured only when the handshake asked for quality, because
                // screenShared is set from handshake.quality.
                if (!viewer.screenShared) return
                val quality = CameraViewProtocol.parseQuality(payload) ?: return
                val fps = CameraViewProtocol.parseQualityFps(payload)
                // The current fpsLimited flag is kept, while the fps comes from the payload.
                host.source.applyPreset(CameraShareProtocol.qualityPreset(quality), host.source.fpsLimited, fps)
                // This runs only when a UDP router exists; the encoder is rebuilt from the preset
                // the source now holds, with HEVC for codec "h265" and AVC for any other codec.
                viewer.audioRouter?.run {
                    qualityPreset = this@CameraRoomHandler.host.source.qualityPreset
                    encoder.updateConfig(
                        EncoderConfig(
                            if (codec == "h265") MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC,
                            qualityPreset.bitrate,
                            qualityPreset.fps,
                            2,
                            0,
                            false,
                        )
                    )
                    sender.lastId = qualityPreset.bitrate
                    sender.enqueueLog("quality")
                }
                // The previous initial-view-state job is cancelled first, so repeated quality
                // messages do not leave several such jobs running from here.
                viewer.closeSignal?.cancel()
                viewer.closeSignal = host.workScope.launch { host.SendInitialViewState(viewer) }
            }

            "camera-talkback" -> if (viewer.videoEnabled) {
                // A repeated value returns early, so screenLock start or restore runs once per
                // actual change.
                val enabled = CameraViewProtocol.parseTalkback(payload) ?: return
                if (viewer.restarting == enabled) return
                viewer.restarting = enabled
                if (enabled) host.screenLock.start() else host.screenLock.restoreAudioState()
                // The activity update is posted with runOnUiThread, so it runs on the main thread.
                val activity = host.hostActivity.activity as CameraShareActivity
                activity.runOnUiThread(DispatchRunnable2(activity, enabled, 0.toByte()))
            }

            "camera-transport" -> {
                val transport = CameraViewProtocol.parseTransport(payload) ?: return
                val router = viewer.audioRouter
                // A value of "udp" with a router gives "udp" and sendWebRTC false; "udp" without a
                // router, or any other value, gives "webrtc".
                val nextTransport = if (transport == "udp" && router != null) transport else "webrtc"
                if (nextTransport == "udp") {
                    // Moving to UDP cancels the UDP timeout job that the handshake launched
                    // through UdpVideoTimeout.
                    viewer.errorSignal?.cancel()
                    viewer.errorSignal = null
                }
                val sendWebRTC = nextTransport == "webrtc"
                // If both the transport and the enabled flag already match, nothing is toggled or
                // logged.
                if (viewer.transport == nextTransport && viewer.enabled == sendWebRTC) return
                viewer.transport = nextTransport
                viewer.enabled = sendWebRTC
                host.source.setEnabled(sendWebRTC)
                if (nextTransport == "udp") {
                    router?.sender?.enqueueLog("transport-udp")
                }
                host.logStats(viewer)
            }

            "bye" -> host.closeSession(viewer, "viewer-bye", false)
        }
    }

    private fun handleHandshake(payload: String) {
        // Duplicate handshakes are ignored; connected is set before any early return, so a
        // handshake that ends with no-camera is not retried by a later one.
        if (viewer.connected) return
        val handshake = CameraShareProtocol.parseHandshake(payload)
        viewer.connected = true
        viewer.answerSignal?.cancel()
        if (!handshake.camera) {
            host.sendUnavailable(viewer, "no-camera")
            return
        }
        // The camera is opened only if no capturer exists; if it is still null, the reason is
        // "no-camera" when no devices are listed and "in-use" otherwise.
        if (host.source.capturer == null) host.openCamera()
        val capturer = host.source.capturer
        if (capturer == null) {
            host.sendUnavailable(
                viewer,
                if (host.source.devices.isEmpty()) "no-camera" else "in-use"
            )
            return
        }
        // The session id is the device name unless that is blank; otherwise it is the requester
        // name, or an empty string when that is null.
        viewer.sessionId = handshake.deviceName.takeIf { it.isNotBlank() }
            ?: viewer.request.requesterName.orEmpty()
        viewer.videoEnabled = handshake.talkback
        viewer.screenShared = handshake.quality
        val sessionDeviceName = viewer.sessionId
        val activity = host.hostActivity.activity as CameraShareActivity
        activity.runOnUiThread(CameraStateUpdater(activity, sessionDeviceName, 2.toByte()))
        host.source.applyPreset(CameraShareProtocol.initialPreset(handshake), handshake.frameRate, handshake.preferredFps)
        val dispatcher = ActionDispatcher(host, viewer, 1.toByte())
        // Native UDP video needs the host's UDP sender loop on a PeerSession, which this tree lacks
        // (DispatchRunnable kind 24 is kept out), so the viewer gets WebRTC only: no UDP router is
        // built. The router's set-up for a native-UDP handshake is in CameraRoomHandler.other.kt.
        val udpRouter: UdpCameraVideoSession? = null
        // With udpRouter null, audioRouter is cleared, so the config frame below carries no
        // nativeVideo json and the viewer is set to WebRTC-enabled.
        viewer.audioRouter = udpRouter
        udpRouter?.statsCollector = SwitchingCallback(host, viewer, 0)
        val (width, height) = host.getVideoSize()
        val source = host.source
        // The quality is reported only when the handshake requested it.
        val quality = if (handshake.quality) host.source.qualityPreset.quality else null
        val value2 = viewer.audioRouter
        val json = if (value2 != null) CameraShareProtocol.nativeVideoJson(
            value2.codec,
            Base64.encodeToString(value2.initialData, Base64.NO_WRAP),
            value2.sessionId,
            value2.pendingFrame != null
        ) else null
        CameraShareHost.sendFrame(
            viewer,
            "config",
            CameraShareProtocol.hostConfigJson(
                source.devices,
                source.cameraId,
                source.audioTrack != null,
                handshake.desktop,
                talkback = handshake.talkback,
                quality = quality,
                width = width,
                height = height,
                nativeVideo = json
            )
        )
        handshake.talkback
        handshake.quality
        host.source.qualityPreset.quality
        handshake.nativeUdp
        host.logStats(viewer)
        // When a router exists, WebRTC sending starts disabled and a timeout job watches the UDP
        // path; otherwise it is enabled. createPeer receives this flag.
        if (viewer.audioRouter != null) {
            viewer.errorSignal?.cancel()
            viewer.enabled = false
            viewer.errorSignal = host.workScope.launch {
                host.UdpVideoTimeout(viewer)
            }
        } else {
            viewer.enabled = true
        }
        val peerConnection = host.source.createPeer(
            handshake.talkback,
            viewer.enabled,
            PeerObserver2(viewer, host)
        )
        // A failure to create the peer is reported as "in-use", and the viewer stays marked as
        // connected.
        if (peerConnection == null) {
            host.sendUnavailable(viewer, "in-use")
            return
        }
        viewer.peerConnection = peerConnection
        peerConnection.createOffer(
            CameraShareSdpObserver(peerConnection, host, viewer),
            MediaConstraints()
        )
        viewer.startTimeMillis = System.currentTimeMillis()

        // The offer job is launched after createOffer is requested and is kept in offerSignal.
        viewer.offerSignal =
            host.workScope.launch { ConnectionTask(host, viewer, 3.toByte()).invoke(this) }
    }

    private fun handleSignaling(payload: String) {
        // Signaling is dropped when no peer connection exists or the payload is not valid JSON.
        val pc = viewer.peerConnection ?: return
        val obj = runCatching { JSONObject(payload) }.getOrNull() ?: return
        when (obj.optString("type")) {
            "candidate" -> {
                // The candidate string is read from "sdp" first and then from "candidate"; if both
                // are blank, nothing happens. A null sdpMid becomes "", and sdpMLineIndex defaults
                // to 0.
                val sdp = obj.optString("sdp").takeIf { it.isNotBlank() }
                    ?: obj.optString("candidate").takeIf { it.isNotBlank() }
                    ?: return
                val candidate = IceCandidate(
                    if (obj.isNull("sdpMid")) "" else obj.optString("sdpMid"),
                    obj.optInt("sdpMLineIndex", 0),
                    sdp
                )
                // Until hasOffer is true, candidates are held in viewer.queuedEvents instead of
                // being added to the connection.
                if (viewer.hasOffer) pc.addIceCandidate(candidate) else viewer.queuedEvents.add(
                    candidate
                )
            }

            "answer" -> {
                val sdp = obj.optString("sdp").takeIf { it.isNotBlank() } ?: return
                CameraShareProtocol.negotiatedVideoCodec(sdp)
                // The answer is applied as the remote description through an observer that reports
                // back to the host and viewer.
                pc.setRemoteDescription(
                    CameraShareSdpObserver(host, viewer, pc, 1.toByte()),
                    SessionDescription(SessionDescription.Type.ANSWER, sdp)
                )
            }

            else -> {
                // The remaining types need a router, so they are ignored without one.
                val router = viewer.audioRouter ?: return
                when (obj.optString("type")) {
                    "native-udp" -> {
                        // Candidates for another session id are ignored; null array entries are
                        // skipped, any type other than srflx or relay becomes "host", and a
                        // missing port becomes 0.
                        if (obj.optString("session") != router.sessionId) return
                        val array = obj.optJSONArray("candidates") ?: return
                        val candidates = (0 until array.length()).mapNotNull { index ->
                            val candidate = array.optJSONObject(index) ?: return@mapNotNull null
                            val type = candidate.optString("type")
                            // address, port, type
                            IceCandidate2(
                                candidate.optString("address"),
                                candidate.optInt("port", 0),
                                type.takeIf { it == "srflx" || it == "relay" } ?: "host",
                            )
                        }
                        // The candidate list is queued only while the sender is not running.
                        if (!router.sender.running) router.sender.pendingIn.add(candidates)
                    }
                    "viewer-refresh" -> router.sender.enqueueLog(obj.optString("reason", "viewer-refresh"))
                    "native-codec-request" -> if (obj.optString("codec").lowercase(Locale.ROOT) == "h264") {
                        // Only an "h264" request, compared case-insensitively, is acted on; the
                        // router switches, and the viewer is told through a signaling frame before
                        // the stats are logged.
                        router.switchToH264()
                        CameraShareHost.sendFrame(
                            viewer,
                            "signaling",
                            JSONObject().put("type", "native-video-codec").put("codec", "h264")
                                .toString()
                        )
                        host.logStats(viewer)
                    }
                }
            }
        }
    }
}
