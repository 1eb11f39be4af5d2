/*
 * Runs a set of unrelated coroutine bodies behind one suspend function type: a constructor
 * captures up to three values and a flag, and invoke dispatches on the kind byte to run the
 * matching body with them. The bodies cover recording thumbnails, WebSocket and camera-share
 * teardown, a camera-share heartbeat, account deletion and refresh on the connect screen,
 * signalling sends, a relay events WebSocket, a relay room read loop, and both directions of a TCP
 * video stream. The named constructors fix the kind and slot order for kinds 5, 7 and 10. The
 * generic ones take the kind explicitly, so callers must put values in the slots that the chosen
 * branch casts. Branches return Unit, except kind 8, which returns the WebSocket, and kind 10,
 * which returns whether a frame arrived.
 */
package unnamed

import android.app.Dialog
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.camera.CameraRecordingsActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.AudioConfigMessage
import net.obvolia.anydisplay.protocol.CameraShareProtocol
import net.obvolia.anydisplay.protocol.CameraViewProtocol
import net.obvolia.anydisplay.protocol.CameraViewState
import net.obvolia.anydisplay.protocol.ConfigMessage
import net.obvolia.anydisplay.protocol.LicenseModules
import net.obvolia.anydisplay.protocol.MessageEnvelope
import net.obvolia.anydisplay.protocol.PenConfigMessage
import net.obvolia.anydisplay.protocol.SignalingMessage
import net.obvolia.anydisplay.protocol.TouchConfigMessage
import net.obvolia.anydisplay.protocol.WebcamControlMessage

import okhttp3.Request
import okhttp3.WebSocket

import org.json.JSONObject

/**
 * Coroutine bodies shared by several screens and clients; [kind] selects which one runs
 * and [first], [second], [third] and [flag] carry its captured values.
 */
class ConnectionTask private constructor(
    val kind: Byte,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val flag: Boolean,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Kind 7 puts the client in first, the optional size pair in second, the mode in third and
     * enabled in flag, which the branch sends as privacy.
     */
    constructor(client: SignalingClient, size: Pair<*, *>?, enabled: Boolean, mode: String?) :
        this(7, client, size, mode, enabled)

    /**
     * Sets only third and leaves first and second null and flag false; the default writer branch,
     * which casts only third, fits this shape.
     */
    constructor(third: Any?, kind: Byte) : this(kind, null, null, third, false)

    /**
     * Leaves first null, for branches such as 1, 2, 3 and 9 that read only second and third.
     */
    constructor(second: Any?, third: Any?, kind: Byte) : this(kind, null, second, third, false)

    /**
     * Sets all three slots with flag false, as kinds 0 and 8 need.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Byte) : this(kind, first, second, third, false)

    /**
     * Kind 10 puts the receiver in second and the connected callback in third, matching the casts
     * in receiveFrames; waitForKeyFrame becomes flag and seeds the key-frame wait.
     */
    constructor(receiver: TcpVideoReceiver, waitForKeyFrame: Boolean, onConnected: () -> Unit) :
        this(10, null, receiver, onConnected, waitForKeyFrame)

    /**
     * Kind 5 takes the activity, mode and host in slot order; flag is later passed as both boolean
     * arguments of requestConnection.
     */
    constructor(activity: ConnectActivity, mode: String, host: String, flag: Boolean) :
        this(5, activity, mode, host, flag)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind.toInt()) {
            0 -> {
                val imageView = third as ImageView
                val file = second as File
                // BackgroundJob kind 1 decodes the thumbnail (null on failure).
                @Suppress("UNCHECKED_CAST")
                val bitmap = withContext(Dispatchers.IO, BackgroundJob(file, null, 1) as suspend CoroutineScope.() -> Any?) as Bitmap?
                // LruCache takes no null: a file without a thumbnail is not cached.
                if (bitmap != null) (first as CameraRecordingsActivity).thumbnailCache.put(file.name, bitmap)
                // The view may have been recycled for another file meanwhile
                if (imageView.tag == file.name) {
                    imageView.setImageBitmap(bitmap)
                }
                return Unit
            }
            1 -> {
                // The close waits 300 ms; if the scope is cancelled during the delay, delay throws
                // and the close never happens.
                delay(300L)
                val webSocket = second as WebSocket
                val reason = third as String
                try {
                    // 1000 is the normal-closure status; the reason is cut to its first 60
                    // characters, and any exception from close is swallowed.
                    webSocket.close(1000, reason.take(60))
                } catch (ignored: Throwable) {
                }
                return Unit
            }
            2 -> {
                val host = second as CameraShareHost
                // Walks a copy of pendingConnections and clears the original afterwards; a failing
                // cancel is ignored, so the remaining connections are still cancelled.
                for (socket in host.pendingConnections.toList()) {
                    try {
                        socket.cancel()
                    } catch (ignored: Throwable) {
                    }
                }
                host.pendingConnections.clear()
                // Waits for the accept loop to finish before the callback, then the scope is
                // cancelled and the executor shut down.
                // (statsJob runs pollRequests, the host's request accept loop.)
                host.statsJob?.join()
                (third as () -> Unit)()
                host.workScope.cancel()
                host.executor.shutdown()
                return Unit
            }
            3 -> {
                val session = third as IncomingRequestState
                val host = second as CameraShareHost
                // Exits before the first wait if the scope is inactive or this session was
                // replaced or closed, so a stale heartbeat never acts on a newer session.
                if (!scope.isActive || host.activeSession !== session || session.closed) {
                    return Unit
                }
                delay(CameraShareProtocol.HEARTBEAT_INTERVAL_MS)
                // The loop ends only through a return (replaced or closed session, timeout, or
                // inactive scope) or through cancellation thrown from delay.
                while (true) {
                    if (host.activeSession !== session || session.closed) {
                        return Unit
                    }
                    // No heartbeat for more than 8000 ms, about four 2000 ms ping intervals, ends
                    // the session.
                    // (startTimeMillis is the viewer's last sign of life: each pong refreshes it.)
                    if (System.currentTimeMillis() - session.startTimeMillis > CameraShareProtocol.HEARTBEAT_TIMEOUT_MS) {
                        Log.w("CameraShareHost", "heartbeat timeout \u2014 ending the camera session")
                        host.closeSession(session, "heartbeat-timeout", true)
                        return Unit
                    }
                    // The ping carries the current time in milliseconds as text; the session and
                    // scope are checked again after sending, before the next wait.
                    CameraShareHost.sendFrame(session, "ping", System.currentTimeMillis().toString())
                    if (!scope.isActive || host.activeSession !== session || session.closed) {
                        return Unit
                    }
                    delay(CameraShareProtocol.HEARTBEAT_INTERVAL_MS)
                }
            }
            4 -> {
                // Built as (progress dialog, activity) by CameraViewCallback kind 13.
                val activity = second as ConnectActivity
                // runCatching catches any throwable from deleteAccount, including cancellation, so
                // the progress dialog is dismissed on both outcomes.
                val result = runCatching { activity.authManager.deleteAccount() }
                (first as Dialog).dismiss()
                if (result.isSuccess) {
                    activity.account = null
                    activity.progressDialog?.dismiss()
                    activity.updateAuthUi()
                    activity.refresh(true)
                    Toast.makeText(activity, R.string.settings_delete_account_done, Toast.LENGTH_SHORT).show()
                } else {
                    Log.w("ConnectActivity", "account deletion failed: " + result.exceptionOrNull()?.message)
                    ConnectActivity.showNotice(
                        activity,
                        R.drawable.ic_person_account,
                        R.string.settings_delete_account,
                        R.string.settings_delete_account_failed,
                        android.R.string.ok,
                        null,
                        null,
                        0x30,
                    )
                }
                return Unit
            }
            5 -> {
                val activity = first as ConnectActivity
                val mode = second as String
                // Webcam mode always turns the camera view off (the camera tab shows sharing).
                activity.setCameraView(if (mode == "webcam") false else activity.cameraView, false, false)
                activity.setMenu(modeFor(mode), false)
                // The transport is fixed to "wifi" here; kind 6 makes the same call with "usb" and
                // the USB host.
                activity.requestConnection(third as String, flag, flag, "wifi", mode)
                return Unit
            }
            6 -> {
                val activity = third as ConnectActivity
                val servers = activity.deviceList
                // A failed fetch leaves account null, which gives an empty entitlement set below,
                // so any pending profile is then dropped unconnected.
                activity.account = runCatching { activity.authManager.fetchAccount("GET") }.getOrNull()
                activity.accountLoading = false
                // The account's licence grants these modules.
                val entitlements = activity.account?.let {
                    LicenseModules.resolveAccount(it.plan, it.modules, it.active, it.bound)
                } ?: emptySet()
                val pending = activity.pendingProfile
                if (pending != null) {
                    var mode: String? = pending.mode
                    // The desktop's request is consumed here, so it is dropped if the entitlement
                    // is missing.
                    activity.pendingProfile = null
                    // For example, a pending mode of "webcam" connects only if the set contains
                    // LicenseModules.forMode("webcam").
                    if (entitlements.contains(LicenseModules.forMode(mode))) {
                        activity.setCameraView(
                            if (mode == "webcam") false else activity.cameraView,
                            false,
                            false,
                        )
                        activity.setMenu(modeFor(mode), false)
                        // The desktop's plan tier sets both connect flags when it grants modules.
                        val granted = LicenseModules.resolve(pending.tier, null) != null
                        // Modes outside this set fall back to "extend" for the connection.
                        if (!setOf("extend", "mirror", "webcam", "deck").contains(mode)) {
                            // For example, "remote" has already set the REMOTE menu above, and is
                            // nulled here so the request goes out as "extend".
                            mode = null
                        }
                        activity.requestConnection(activity.usbHost, granted, granted, "usb", mode ?: "extend")
                    }
                }
                // The advertised TXT record lists the account's machines: while the own service is
                // registered it is unregistered now and registered again 300 ms later.
                if (activity.registrationState != RegistrationState.IDLE) {
                    activity.stopAdvertising()
                    activity.advertising = true
                    // ConnectActivityTask kind 7 is posted to run 300 ms later; advertising is set
                    // to true before it is posted.
                    activity.handler.postDelayed(ConnectActivityTask(activity, 7), 300L)
                }
                if (servers.isNotEmpty()) {
                    // The size is read before clear so that notifyItemRangeRemoved gets the
                    // removed count; three servers remove positions 0 to 2.
                    val size = servers.size
                    servers.clear()
                    activity.serverAdapter.notifyItemRangeRemoved(0, size)
                    activity.updateEmptyState()
                }
                activity.rebuildLocalDevices()
                activity.refreshState()
                activity.refreshDiscoveryUi()
                activity.updateAuthUi()
                activity.refresh(false)
                return Unit
            }
            7 -> {
                val client = first as SignalingClient
                // A null pair, or null components, sends null width and height.
                val size = second as Pair<*, *>?
                val width = size?.first as Int?
                val height = size?.second as Int?
                client.sendSignaling(
                    SignalingMessage(
                        "remote-display-mode", width = width, height = height,
                        privacy = flag, mode = third as String?,
                    )
                )
                return Unit
            }
            8 -> {
                val events = first as RelayApiClient
                // The value of events.scope(false) is handed to DeviceEventListener as its first
                // argument, next to the two callbacks from second and third.
                val token = events.scope(false)
                val builder = Request.Builder()
                val base = events.baseUrl.trimEnd('/')
                val deviceId = events.deviceId
                // Trailing slashes are trimmed from baseUrl, so a base ending in "/" yields no
                // double slash before v1.
                builder.url(base + "/v1/devices/" + deviceId + "/events/ws?product=anydisplay")
                val request = builder.build()
                // The WebSocket is returned to the caller; OkHttp connects asynchronously and
                // reports open, messages and failure to the listener.
                return events.httpClient.newWebSocket(
                    request,
                    DeviceEventListener(token, second as () -> Any?, third as (WebSocket) -> Any?),
                )
            }
            9 -> {
                // The relay room's read loop: the room socket's lines arrive on the channel and go
                // to the same handlers as SignalingReadLoop's.
                val client = third as SignalingClient
                // Runs until the channel is closed; while wasClosedRemotely is set, lines are
                // still taken from the channel but ignored.
                for (text in second as ReceiveChannel<String>) {
                    if (!client.wasClosedRemotely) {
                        try {
                            // Any exception from parsing or a handler is logged below, and the
                            // loop moves on to the next line.
                            val envelope = MessageEnvelope.fromJson(text.trim())
                            when (envelope.type) {
                                "camera-view-state" -> {
                                    val state = CameraViewState.fromPayload(envelope.payload)
                                    if (state != null) {
                                        client.displayHandler?.invoke(state)
                                    }
                                }
                                "privacy-approval-pending" -> client.onTimeoutMessage(envelope.payload)
                                "camera-view-unavailable" ->
                                    client.extraDisplayHandler?.invoke(
                                        CameraViewProtocol.parseUnavailableReason(envelope.payload)
                                    )
                                "config" -> {
                                    client.configReceived = true
                                    val interval = client.repeatIntervalMs
                                    // The repeat sender starts only on a config message, only with
                                    // a positive interval and only when no live job exists, so
                                    // repeated configs do not start a second sender.
                                    if (interval > 0L) {
                                        val job = client.repeatJob
                                        if (job == null || !job.isActive) {
                                            val webSocket = client.output
                                            // Without an output socket nothing starts and nothing
                                            // is recorded, so a later config message can try
                                            // again.
                                            if (webSocket != null) {
                                                client.repeatStartedAt = System.currentTimeMillis()
                                                // The job gets its own CoroutineScope, so it is not
                                                // tied to the scope running this loop; it is kept in
                                                // repeatJob.
                                                client.repeatJob = CoroutineScope(Dispatchers.Default)
                                                    .launch { RepeatSendTask(client, webSocket, interval).run() }
                                            }
                                        }
                                    }
                                    client.sessionListener?.invoke(ConfigMessage.fromJson(envelope.payload))
                                }
                                "latency-pong" -> client.relay?.invoke(envelope.payload)
                                "webcam-control" -> {
                                    val message = WebcamControlMessage.fromJson(envelope.payload)
                                    if (message != null) {
                                        client.deckSink?.invoke(message)
                                    }
                                }
                                "pen-config" -> {
                                    val message = PenConfigMessage.fromJson(JSONObject(envelope.payload))
                                    if (message != null) {
                                        client.offerSink?.invoke(message)
                                    }
                                }
                                "bye" -> client.onRemoteClosed(CameraViewProtocol.parseByeReason(envelope.payload))
                                "busy" -> {
                                    client.busyListener?.invoke()
                                    // The busy listener is notified before the disconnect.
                                    client.disconnect()
                                }
                                "ping" -> client.writeLine(MessageEnvelope("pong", envelope.payload).toJson())
                                "license-required" ->
                                    client.backAction?.invoke(SignalingClient.parseTier(envelope.payload))
                                "usage-revoked" -> {
                                    // Only the first revocation notifies and disconnects; once the
                                    // flag is set, the outer check also skips every later line.
                                    if (!client.wasClosedRemotely) {
                                        client.wasClosedRemotely = true
                                        client.extraBusyListener?.invoke()
                                        client.disconnect()
                                    }
                                }
                                "touch-config" ->
                                    client.iceSink?.invoke(TouchConfigMessage.fromJson(envelope.payload))
                                "audio-config" -> {
                                    val message = AudioConfigMessage.fromJson(JSONObject(envelope.payload))
                                    if (message != null) {
                                        client.answerSink?.invoke(message)
                                    }
                                }
                                "signaling" -> client.handshakeListener?.invoke(SignalingMessage.fromJson(envelope.payload))
                                "cursor-state" -> client.statusSink?.invoke(envelope.payload)
                                else -> {
                                }
                            }
                        } catch (e: Exception) {
                            Log.w("SignalingClient", "Invalid remote message", e)
                        }
                    }
                }
                return Unit
            }
            10 -> return receiveFrames(scope)
            else -> {
                val receiver = third as TcpVideoReceiver
                // Runs until the outgoing channel is closed; each pass writes the received packet,
                // then drains what is already queued without suspending, then flushes once.
                for (packet in receiver.outgoing) {
                    receiver.write(packet)
                    // Write whatever else is already queued before flushing once
                    var next = receiver.outgoing.tryReceive().getOrNull()
                    while (next != null) {
                        receiver.write(next)
                        next = receiver.outgoing.tryReceive().getOrNull()
                    }
                    try {
                        // When output is null, nothing is flushed; flush errors are ignored and
                        // the loop keeps draining.
                        receiver.output?.flush()
                    } catch (ignored: Throwable) {
                    }
                }
                return Unit
            }
        }
    }

    /**
     * Maps a mode string to a menu; null and any unlisted string, such as "extend" or "mirror",
     * give DISPLAY.
     */
    private fun modeFor(mode: String?): ConnectMode = when (mode) {
        "remote" -> ConnectMode.REMOTE
        "webcam" -> ConnectMode.CAMERA
        "deck" -> ConnectMode.DECK
        else -> ConnectMode.DISPLAY
    }

    /** Reads length-prefixed frames until the scope or receiver stops; returns whether any frame arrived. */
    @Suppress("UNCHECKED_CAST")
    private fun receiveFrames(scope: CoroutineScope): Boolean {
        val receiver = second as TcpVideoReceiver
        var socket: Socket? = null
        var received = false
        try {
            // The socket is created unconnected so that options apply before connect: Nagle is off
            // and the receive buffer is 2097152 bytes.
            val newSocket = Socket()
            newSocket.tcpNoDelay = true
            newSocket.receiveBufferSize = 2097152
            socket = newSocket
            // Connect gives up after 5000 ms; the resulting exception reaches the generic catch
            // below.
            newSocket.connect(InetSocketAddress(receiver.host, receiver.port), 5000)
            // A stop during connect returns false without publishing the socket, and finally still
            // closes it.
            if (receiver.stopped) {
                return false
            }
            // The socket is published before onConnected runs and before the request packet is
            // written.
            receiver.socket = newSocket
            (third as () -> Unit)()
            val outputStream = newSocket.getOutputStream()
            outputStream.write(TcpVideoReceiver.REQUEST_PACKET)
            outputStream.flush()
            // output is published only after the first request packet has been written and
            // flushed.
            receiver.output = outputStream
            val input = DataInputStream(newSocket.getInputStream())
            var waitingForKeyFrame = flag
            var lastRequestAt = System.currentTimeMillis()
            while (scope.isActive && !receiver.stopped) {
                // Each frame header is a 4-byte big-endian length, as DataInputStream reads it,
                // followed by one flags byte.
                val length = input.readInt()
                val flags = input.readByte().toInt()
                // bit 0: key frame, bit 1: configuration packet
                val keyFrame = (flags and 1) != 0
                val configPacket = (flags and 2) != 0
                // A zero length has no payload and is skipped, so its flags are ignored.
                if (length == 0) {
                    continue
                }
                // A negative length or one over 5000000 throws IOException, which the generic
                // catch handles, ending this connection and closing the socket.
                if (length < 0 || length > 5000000) {
                    Log.w(
                        "TcpVideoReceiver",
                        "\uc798\ubabb\ub41c \ud504\ub808\uc784 \uae38\uc774: " + length + " \u2014 \uc7ac\uc5f0\uacb0"
                    )
                    throw IOException("bad media frame length $length")
                }
                val buffer = receiver.frameBuffer
                if (buffer.size < length) {
                    // The buffer grows to at least double its size, capped at 5000000: a
                    // 300000-byte buffer and a 400000-byte frame give 600000; a 3000000-byte
                    // buffer and a 4000000-byte frame give 5000000.
                    val grown = Math.max(length, buffer.size * 2)
                    receiver.frameBuffer = ByteArray(if (grown <= 5000000) grown else 5000000)
                }
                val frame = receiver.frameBuffer
                // readFully blocks until length bytes arrive, or throws EOFException if the stream
                // ends mid-frame.
                input.readFully(frame, 0, length)
                received = true
                if (configPacket) {
                    // Config packets are copied to their exact length because frameBuffer is
                    // reused by the next read; they are not counted in frameCount or byteCount.
                    receiver.onConfigPacket?.invoke(frame.copyOf(length))
                } else {
                    // The counters also include frames dropped while waiting for a key frame.
                    receiver.frameCount.incrementAndGet()
                    receiver.byteCount.addAndGet(length.toLong())
                    if (waitingForKeyFrame && !keyFrame) {
                        // Keep asking for a key frame until one arrives
                        val now = System.currentTimeMillis()
                        if (waitingForKeyFrame && now - lastRequestAt >= 1500L) {
                            // If the wait starts at t=0, delta frames at 1000 and 1600 ms give one
                            // request at 1600 ms; the next request comes no earlier than 3100 ms.
                            receiver.enqueue(TcpVideoReceiver.REQUEST_PACKET)
                            lastRequestAt = now
                        }
                    } else {
                        waitingForKeyFrame = false
                        // onFrame receives the shared buffer and a length, not a copy; the next
                        // frame overwrites those bytes.
                        receiver.onFrame(frame, length, keyFrame)
                    }
                }
            }
        } catch (e: EOFException) {
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it is not logged or swallowed by the generic catch.
            throw e
        } catch (e: Exception) {
            // Errors are logged only while the receive was still meant to run; an EOF ends the
            // stream quietly.
            if (scope.isActive && !receiver.stopped) {
                Log.e("TcpVideoReceiver", "TCP \uc218\uc2e0 \uc5d0\ub7ec", e)
            }
        } finally {
            // The receiver's fields are cleared only if they still refer to this socket, so a
            // socket set by a newer run is left as it is.
            if (receiver.socket === socket) {
                receiver.output = null
                receiver.socket = null
            }
            try {
                socket?.close()
            } catch (ignored: Throwable) {
            }
        }
        // True if at least one frame or config packet was read, even if the connection failed
        // afterwards.
        return received
    }
}
