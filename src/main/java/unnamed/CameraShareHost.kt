package unnamed

import android.util.Log
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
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
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate

class CameraShareHost(
    val signalingService: ApiConfig,
    val cameraController: CameraShareMedia,
    val deviceName: String,
    val activityHolder: ActivityHolder,
    val mediaSession: MediaSessionHandle,
) {
    /**
     * One worker thread backs ioScope, so coroutines launched there never run in parallel with
     * each other. SupervisorJob keeps one failed child from cancelling the others.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(1.toByte()))
    val ioScope = CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())
    val pendingConnections = LinkedHashSet<DeviceHub>()
    val statusListener = CameraEventsListener(this)
    var started = false
    var captureJob: Job? = null
    var presenceJob: Job? = null
    var currentSession: ShareSession2? = null
    var cameraId: String? = null
    var frontFacing = false
    var connectJob: Job? = null

    /**
     * Uses the real capture size once both sides are positive, otherwise the configured stream
     * size.
     */
    fun getVideoSize(): Pair<Int, Int> {
        return if (cameraController.captureWidth > 0 && cameraController.captureHeight > 0) {
            cameraController.captureWidth to cameraController.captureHeight
        } else {
            cameraController.streamConfig.width to cameraController.streamConfig.height
        }
    }

    /**
     * Idempotent: the closed flag makes a second call return at once. Each teardown step is
     * guarded or wrapped in runCatching so one failure cannot skip the rest.
     */
    fun closeSession(session: ShareSession2, reason: String, notifyRemote: Boolean) {
        if (session.closed) return
        session.closed = true
        session.setupJob?.cancel()
        session.signalingJob?.cancel()
        session.monitorJob?.cancel()
        session.streamJob?.cancel()
        session.streamJob = null
        val bridge = session.frameBridge
        if (bridge != null && !bridge.stopped) {
            bridge.stopped = true
            // The frame listener is detached first so no new frame reaches the bridge while it is
            // torn down.
            bridge.camera.frameListener = null
            val encoder = bridge.encoder
            if (encoder != null) {
                // The encoder lock and released flag make stop and release run at most once, stop
                // before release.
                synchronized(encoder) {
                    if (!encoder.released) {
                        encoder.released = true
                        runCatching { encoder.codec?.stop() }
                        runCatching { encoder.codec?.release() }
                    }
                }
            }
            bridge.encoder = null
            bridge.camera.frameCallbacks.remove(bridge.frameCallback)
            val worker = bridge.worker
            if (!worker.stopped) {
                worker.stopped = true
                // The stop is posted to the worker's own handler, so it runs after tasks already
                // queued there.
                worker.handler.post(WorkerTask(worker, 1.toByte()))
            }
            val sender = bridge.udpSender
            if (!sender.closed) {
                sender.closed = true
                // The socket is only closed here when no session shares it.
                if (sender.session?.sharedSocket == null) {
                    runCatching { sender.socket?.close() }
                }
            }
        }
        session.frameBridge = null
        if (session.cameraActive) {
            session.cameraActive = false
            mediaSession.stop()
            val activity = activityHolder.activity as CameraShareActivity
            activity.runOnUiThread(ActivityToggle(0.toByte(), activity, false))
        }
        if (notifyRemote) {
            // This must precede clearing session.connection below, since sendFrame reads it. The
            // reason "host-stop" is sent as "host-stopped".
            sendFrame(
                session,
                "bye",
                CameraViewProtocol.byePayload(
                    if (reason == "host-stop") "host-stopped" else reason,
                ),
            )
        }
        cameraController.resetCapture(true)
        cameraController.activeSink = null
        val signalingConnection = session.connection
        session.connection = null
        if (notifyRemote && signalingConnection != null) {
            // Handed to shutdownScope, which is not a child of ioScope and is not cancelled with
            // it.
            shutdownScope.launch(block = ConnectionTask(signalingConnection, reason, 1.toByte()))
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
        // Only the current session clears currentSession, so closing a replaced session leaves its
        // successor in place.
        if (currentSession === session) {
            currentSession = null
            val activity = activityHolder.activity as CameraShareActivity
            activity.runOnUiThread(ActivityUpdate(activity, null, 2.toByte()))
        }
    }

    /**
     * Sent before closing, while the connection is still set. notifyRemote is false, so no "bye"
     * follows.
     */
    fun reportUnavailable(session: ShareSession2, reason: String) {
        sendFrame(
            session,
            "camera-view-unavailable",
            CameraShareProtocol.unavailablePayload(reason),
        )
        closeSession(session, "unavailable:$reason", notifyRemote = false)
    }

    fun checkStream(session: ShareSession2) {
        // Reads the current size and transport without acting on them.
        val (videoWidth, videoHeight) = getVideoSize()
        session.transport == "udp"
    }

    /**
     * A thrown error is reported as "in-use". On success the opened id is kept in cameraId for
     * later opens.
     */
    fun openCamera() {
        val result = runCatching {
            cameraController.openCamera(cameraId, statusListener, frontFacing)
        }
        var error: String? = result.getOrNull()
        val failure = result.exceptionOrNull()
        if (failure != null) {
            Log.e("CameraShareHost", "camera open failed", failure)
            error = "in-use"
        }
        if (error != null) {
            val activity = activityHolder.activity as CameraShareActivity
            activity.runOnUiThread(ActivityUpdate(activity, error, 1.toByte()))
        } else {
            cameraId = cameraController.currentCameraId
            val id = cameraController.currentCameraId
            val activity = activityHolder.activity as CameraShareActivity
            activity.runOnUiThread(ActivityUpdate(activity, id, 0.toByte()))
        }
    }

    /**
     * CancellationException is caught first and rethrown so cancellation ends the loop. Timeouts
     * retry at once, and other failures wait 2 s.
     */
    suspend fun pollRequests() {
        while (ioScope.isActive && started) {
            val value: String?
            try {
                value = signalingService.pollRequest()
            } catch (e: CancellationException) {
                throw e
            } catch (e: SocketTimeoutException) {
                continue
            } catch (e: Exception) {
                Log.w("CameraShareHost", "request poll failed", e)
                delay(2000L)
                continue
            }
            // started is checked again because it may have changed during the blocking poll.
            if (value == null || !started) continue
            val request = CameraShareProtocol.parseRequest(value) ?: continue
            val activeSession = currentSession
            // A null requesterId never matches, so such a request cannot replace an active
            // session.
            val sameRequester = activeSession != null &&
                    request.requesterId != null &&
                    activeSession.request.requesterId == request.requesterId
            // Another requester gets its own tracked connection and does not disturb the active
            // session.
            if (activeSession != null && !sameRequester) {
                val connectionRef = ConnectionHolder()
                val connection = signalingService.connect(
                    request.roomId,
                    request.secret,
                    ChannelAdapter(this, connectionRef),
                )
                pendingConnections.add(connection)
                ioScope.launch(block = PendingConnectionTask(connectionRef, this, connection))
                continue
            }
            if (activeSession != null) {
                closeSession(activeSession, reason = "replaced", notifyRemote = true)
            }
            val session = ShareSession2(request)
            // The new session becomes current before its connection is opened.
            currentSession = session
            session.connection = signalingService.connect(
                request.roomId,
                request.secret,
                SessionSignalingListener(session, this),
            )
            session.signalingJob = ioScope.launch(block = SessionTask(session, this))
        }
    }

    suspend fun presenceLoop() {
        var failureCount = 0
        while (ioScope.isActive && started) {
            val result = runCatching {
                withContext(Dispatchers.IO, IoTask(signalingService, deviceName, 8.toByte()))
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

    fun stateJson(session: ShareSession2?): String {
        val (videoWidth, videoHeight) = getVideoSize()
        return CameraShareProtocol.stateJson(
            cameraController.cameras,
            cameraController.currentCameraId,
            cameraController.videoTrack != null,
            videoWidth,
            videoHeight,
            false,
            if (session != null && session.qualityRequested) {
                cameraController.streamConfig.quality
            } else {
                null
            },
            if (session != null && session.profileRequested) {
                cameraController.streamProfile
            } else {
                null
            },
            if (session != null && session.profileRequested && cameraController.streamProfile != null) {
                cameraController.streamBitrate
            } else {
                null
            },
        ).toString()
    }

    fun switchCamera(name: String) {
        val camera = this.cameraController
        val cameraSwitchRunnable = SwitchCallback(this, 1.toByte())
        val capturer = camera.capturer
        val deviceId = camera.cameraDeviceNames[name] as String?
        if (capturer != null && deviceId != null && name != camera.currentCameraId) {
            capturer.switchCamera(CameraSwitchHandler(camera, name, cameraSwitchRunnable), deviceId)
            return
        }
        cameraSwitchRunnable.onSwitched(name == camera.currentCameraId)
    }

    companion object {
        /**
         * Shared by every host instance.
         */
        @JvmField
        val shutdownScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmStatic
        fun sendFrame(
            session: ShareSession2,
            type: String,
            payload: String,
        ) {
            // Send failures are swallowed, and nothing is sent once the connection is null.
            runCatching {
                session.connection?.send(
                    CameraShareProtocol.frame(type, payload),
                )
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun sendCandidate(session: ShareSession2, candidate: IceCandidate) {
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
