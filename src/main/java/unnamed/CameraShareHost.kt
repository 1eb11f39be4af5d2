package unnamed

import android.util.Log
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.CameraShareActivity
import net.obvolia.anydisplay.protocol.CameraShareProtocol
import net.obvolia.anydisplay.protocol.CameraViewProtocol
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.webrtc.CameraVideoCapturer
import org.webrtc.IceCandidate

/**
 * Shares the camera through the relay: keeps this device's presence, polls for connect requests
 * and serves one viewer at a time in a relay room (busy answer for the others).
 */
class CameraShareHost(
    val signalingService: RelayApiClient,
    @JvmField val source: CameraShareMedia,
    val deviceName: String,
    @JvmField val hostActivity: ActivityHolder2,
    val screenLock: AudioRouter,
) {
    /**
     * One worker thread backs workScope, so coroutines launched there never run in parallel with
     * each other. SupervisorJob keeps one failed child from cancelling the others.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(1.toByte()))
    @JvmField
    val workScope = CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())
    // Rooms of other requesters, open only to answer them "busy".
    @JvmField
    val pendingConnections = LinkedHashSet<WebSocket>()
    val statusListener = CameraEventsForwarder(this)
    @JvmField
    var running = false
    // The presence loop; a stop waits for it before the presence is deleted.
    @JvmField
    var iceJob: Job? = null
    // The connect-request poll.
    @JvmField
    var statsJob: Job? = null
    @JvmField
    var activeSession: IncomingRequestState? = null
    var cameraId: String? = null
    // Whether the camera is opened with the microphone.
    var micGranted = false
    // The presence delete that follows a stop; a new start waits for it.
    @JvmField
    var heartbeatJob: Job? = null

    /**
     * Uses the real capture size once both sides are positive, otherwise the configured stream
     * size.
     */
    fun getVideoSize(): Pair<Int, Int> {
        return if (source.captureWidth > 0 && source.captureHeight > 0) {
            source.captureWidth to source.captureHeight
        } else {
            source.qualityPreset.width to source.qualityPreset.height
        }
    }

    /**
     * Idempotent: the closed flag makes a second call return at once. Each teardown step is
     * guarded or wrapped in runCatching so one failure cannot skip the rest.
     */
    fun closeSession(session: IncomingRequestState, reason: String, notify: Boolean) {
        if (session.closed) return
        session.closed = true
        session.answerSignal?.cancel()
        session.offerSignal?.cancel()
        session.errorSignal?.cancel()
        session.closeSignal?.cancel()
        session.closeSignal = null
        val bridge = session.audioRouter
        if (bridge != null && !bridge.released) {
            bridge.released = true
            // The frame sink is detached first so no new frame reaches the encoder while it is
            // torn down.
            source.listeners.remove(bridge.frameHandler)
            val audio = bridge.pendingFrame
            if (audio != null) {
                source.statsState = null
                audio.release()
            }
            val encoder = bridge.encoder
            if (!encoder.closed) {
                encoder.closed = true
                // The release is posted to the encoder's own handler, so it runs after the frames
                // already queued there.
                encoder.handler.post {
                    encoder.releaseCodec()
                    encoder.handlerThread.quitSafely()
                }
            }
            val sender = bridge.sender
            // running ends the sender's loop, which closes its socket on the way out.
            if (!sender.running) {
                sender.running = true
                runCatching { sender.socket?.close() }
            }
        }
        session.audioRouter = null
        if (session.restarting) {
            session.restarting = false
            screenLock.restoreAudioState()
            val activity = hostActivity.activity as CameraShareActivity
            activity.runOnUiThread(DispatchRunnable2(activity, false, 0.toByte()))
        }
        if (notify) {
            // This must precede clearing session.mediaSession below, since sendFrame reads it. The
            // reason "host-stop" is sent as "host-stopped".
            sendFrame(
                session,
                "bye",
                CameraViewProtocol.byePayload(
                    if (reason == "host-stop") "host-stopped" else reason,
                ),
            )
        }
        // The capture returns to the default quality for the next viewer.
        source.applyPreset(CameraShareProtocol.qualityPreset(null), false, null)
        val signalingConnection = session.mediaSession
        session.mediaSession = null
        if (notify && signalingConnection != null) {
            // Handed to shutdownScope, which is not a child of workScope and is not cancelled with
            // it.
            shutdownScope.launch { ConnectionTask(signalingConnection, reason, 1.toByte()).invoke(this) }
        } else if (signalingConnection != null) {
            runCatching {
                // The close reason is cut to at most 60 characters.
                signalingConnection.close(1000, reason.take(60))
            }
        }
        session.peerConnection?.let { peerConnection ->
            runCatching { peerConnection.close() }
            runCatching { peerConnection.dispose() }
        }
        session.peerConnection = null
        // Only the current session clears activeSession, so closing a replaced session leaves its
        // successor in place.
        if (activeSession === session) {
            activeSession = null
            val activity = hostActivity.activity as CameraShareActivity
            activity.runOnUiThread(CameraStateUpdater(activity, null, 2.toByte()))
        }
    }

    /**
     * Sent before closing, while the connection is still set. notify is false, so no "bye"
     * follows.
     */
    fun sendUnavailable(session: IncomingRequestState, reason: String) {
        sendFrame(
            session,
            "camera-view-unavailable",
            CameraShareProtocol.unavailablePayload(reason),
        )
        closeSession(session, "unavailable:$reason", notify = false)
    }

    fun logStats(session: IncomingRequestState) {
        // Logs the current size and transport without acting on them.
        val (videoWidth, videoHeight) = getVideoSize()
        Log.i("CameraShareHost", "camera share ${videoWidth}x$videoHeight over ${if (session.transport == "udp") "udp" else "webrtc"}")
    }

    /**
     * A thrown error is reported as "in-use". On success the opened id is kept in cameraId for
     * later opens.
     */
    fun openCamera() {
        val result = runCatching {
            source.startCamera(cameraId, statusListener, micGranted)
        }
        var error: String? = result.getOrNull()
        val failure = result.exceptionOrNull()
        if (failure != null) {
            Log.e("CameraShareHost", "camera open failed", failure)
            error = "in-use"
        }
        if (error != null) {
            val activity = hostActivity.activity as CameraShareActivity
            activity.runOnUiThread(CameraStateUpdater(activity, error, 1.toByte()))
        } else {
            cameraId = source.cameraId
            val id = source.cameraId
            val activity = hostActivity.activity as CameraShareActivity
            activity.runOnUiThread(CameraStateUpdater(activity, id, 0.toByte()))
        }
    }

    /**
     * CancellationException is caught first and rethrown so cancellation ends the loop. Timeouts
     * retry at once, and other failures wait 2 s.
     */
    suspend fun pollRequests() {
        while (workScope.isActive && running) {
            val value: String?
            try {
                value = signalingService.fetchRoomSecret()
            } catch (e: CancellationException) {
                throw e
            } catch (e: SocketTimeoutException) {
                continue
            } catch (e: Exception) {
                Log.w("CameraShareHost", "request poll failed", e)
                delay(2000L)
                continue
            }
            // running is checked again because it may have changed during the blocking poll.
            if (value == null || !running) continue
            val request = CameraShareProtocol.parseRequest(value) ?: continue
            val activeSession = activeSession
            // A null requesterId never matches, so such a request cannot replace an active
            // session.
            val sameRequester = activeSession != null &&
                    request.requesterId != null &&
                    activeSession.request.requesterId == request.requesterId
            // Another requester gets its own tracked connection and does not disturb the active
            // session.
            if (activeSession != null && !sameRequester) {
                // Set once that room was answered "busy" or timed out, so it is closed once.
                val connectionRef = Ref.BooleanRef()
                val connection = signalingService.openWebSocket(
                    request.roomId,
                    request.secret,
                    object : WebSocketListener() {
                        override fun onMessage(webSocket: WebSocket, text: String) {
                            @Suppress("UNCHECKED_CAST")
                            workScope.launch(
                                block = RoomHandshakeJob(text, webSocket, connectionRef, this@CameraShareHost, null)
                                    as suspend CoroutineScope.() -> Unit,
                            )
                        }
                    },
                )
                pendingConnections.add(connection)
                workScope.launch { guardTimeout(connectionRef, this@CameraShareHost, connection) }
                continue
            }
            if (activeSession != null) {
                closeSession(activeSession, reason = "replaced", notify = true)
            }
            val session = IncomingRequestState(request)
            // The new session becomes current before its connection is opened.
            this.activeSession = session
            session.mediaSession = signalingService.openWebSocket(
                request.roomId,
                request.secret,
                HostRoomObserver(session, this),
            )
            session.answerSignal = workScope.launch { HandshakeTimeout(session) }
        }
    }

    suspend fun presenceLoop() {
        var failureCount = 0
        while (workScope.isActive && running) {
            val result = runCatching {
                withContext(Dispatchers.IO) { updatePresence(signalingService, deviceName) }
            }
            result.exceptionOrNull()?.let {
                Log.w("CameraShareHost", "presence failed", it)
            }
            val failed = result.isFailure
            failureCount = if (failed) failureCount + 1 else 0
            val delayMs = if (failed) {
                // Backoff doubles per failure and is capped: 1→2 s, 2→4 s, 3→8 s, 4→16 s, then 30
                // s. The inner minOf keeps the shift small. A success resets the count.
                minOf(30000L, 1000L shl minOf(failureCount, 5))
            } else {
                30000L
            }
            delay(delayMs)
        }
    }

    fun stateJson(session: IncomingRequestState?): String {
        val (videoWidth, videoHeight) = getVideoSize()
        return CameraShareProtocol.stateJson(
            source.devices,
            source.cameraId,
            source.audioTrack != null,
            videoWidth,
            videoHeight,
            false,
            if (session != null && session.screenShared) {
                source.qualityPreset.quality
            } else {
                null
            },
            if (session != null && session.screenShared) {
                source.formatFps
            } else {
                null
            },
            if (session != null && session.screenShared && source.formatFps != null) {
                source.fps
            } else {
                null
            },
        ).toString()
    }

    fun switchCamera(name: String) {
        val camera = this.source
        val cameraSwitchRunnable = ActionRouter(this, 1.toByte())
        val capturer = camera.capturer
        val deviceId = camera.cameraIds[name] as String?
        if (capturer != null && deviceId != null && name != camera.cameraId) {
            capturer.switchCamera(
                object : CameraVideoCapturer.CameraSwitchHandler {
                    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                        camera.cameraId = name
                        cameraSwitchRunnable.invoke(true)
                    }

                    override fun onCameraSwitchError(errorDescription: String?) {
                        Log.w("CameraShareHost", "camera switch failed: $errorDescription")
                        cameraSwitchRunnable.invoke(false)
                    }
                },
                deviceId,
            )
            return
        }
        cameraSwitchRunnable.invoke(name == camera.cameraId)
    }

    companion object {
        /**
         * Shared by every host instance.
         */
        @JvmField
        val shutdownScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmStatic
        fun sendFrame(
            session: IncomingRequestState,
            type: String,
            payload: String,
        ) {
            // Send failures are swallowed, and nothing is sent once the connection is null.
            runCatching {
                session.mediaSession?.send(
                    CameraShareProtocol.frame(type, payload),
                )
            }
        }

        @JvmStatic
        fun sendCandidate(session: IncomingRequestState, candidate: IceCandidate) {
            sendFrame(
                session,
                "signaling",
                JSONObject()
                    .put("type", "candidate")
                    .put("sdp", candidate.sdp)
                    .put("sdpMid", candidate.sdpMid)
                    .put("sdpMLineIndex", candidate.sdpMLineIndex)
                    .toString(),
            )
        }
    }
}
