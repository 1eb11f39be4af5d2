/*
 * Suspend helpers that run the background and network steps for the camera share, connect, deck
 * and recordings screens, plus one relay call that registers a connection room and one that
 * updates presence. Most switch to Dispatchers.IO for file, socket or BackgroundJob work, then
 * return to the caller's context to update the activity. They share state through activity fields
 * such as activeSession, deviceEventsStarting, micGranted and iconCache. pollStats is a separate
 * loop that sends a UDP STAT report every 2 seconds until its scope is cancelled.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.WebSocket
import java.io.File
import java.net.DatagramPacket
import java.net.Socket
import java.util.Locale
import net.obvolia.anydisplay.CameraShareActivity
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.DeckActivity
import net.obvolia.anydisplay.camera.CameraRecordingsActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.CameraShareProtocol
import net.obvolia.anydisplay.protocol.DeckIconMessage
import net.obvolia.anydisplay.protocol.LicenseModules
import org.json.JSONObject

/**
 * BackgroundJob kind 0 runs with the file on IO first. The list reload is then launched on the
 * activity's lifecycle scope and not awaited, so this returns before the reload finishes.
 */
suspend fun saveRecording(activity: CameraRecordingsActivity, file: File) {
    @Suppress("UNCHECKED_CAST")
    withContext(Dispatchers.IO, BackgroundJob(activity, file, null, 0) as suspend CoroutineScope.() -> Any?)
    activity.lifecycleScope.launch { activity.loadCameraRecordings() }
}

suspend fun resolveCameraPermissions(activity: CameraShareActivity) {
    // Any exception from the account fetch becomes null, so network and parse failures all show
    // the same plan-error gate.
    val auth = runCatching { activity.auth.fetchAccount("GET") }.getOrNull()
    if (auth == null) {
        activity.showGate(R.string.cv_unavailable_title, R.string.cs_plan_error, false)
        return
    }

    // The camera flow starts only if the resolved modules contain "camera"; otherwise the
    // module-required gate is shown.
    val modules = LicenseModules.resolveAccount(auth.plan, auth.modules, auth.active, auth.bound)
    if (!modules.contains("camera")) {
        activity.showGate(R.string.module_required_title, R.string.module_required_message, true)
        return
    }

    val audioPermissionNames = listOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO
    )
    val missing = mutableListOf<String>()
    for (name in audioPermissionNames) {
        // 0 is PackageManager.PERMISSION_GRANTED, so only ungranted names are collected. For
        // example, with camera granted and audio not, only RECORD_AUDIO is requested.
        if (ContextCompat.checkSelfPermission(activity, name) == 0) {
            continue
        }
        missing.add(name)
    }

    if (missing.isEmpty()) {
        // micGranted is set here only when both permissions are already held.
        activity.micGranted = true
        activity.startCamera()
    } else {
        activity.audioPermissionLauncher.launch(missing.toTypedArray())
    }
}

suspend fun savePhoto(activity: CameraShareActivity, uri: Uri) {
    // The picked image is copied into the app's files as the preview photo; a failed read or
    // write gives false.
    val saved = withContext(Dispatchers.IO) {
        runCatching {
            // A null stream is turned into an exception so runCatching yields false.
            val input = activity.contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
            input.use { stream ->
                File(activity.filesDir, "camera_share_preview_photo.jpg").outputStream().use { stream.copyTo(it) }
            }
            true
        }.getOrDefault(false)
    }
    // The activity may have closed during the IO copy, so neither the preview nor a toast is
    // touched after that.
    if (activity.isFinishing || activity.isDestroyed) {
        return
    }
    if (saved) {
        activity.setPreviewImage("photo")
    } else {
        Toast.makeText(activity, R.string.cs_preview_photo_failed, Toast.LENGTH_SHORT).show()
    }
}

suspend fun connectSocket(activity: ConnectActivity, socket: Socket) {
    activity.handleConnectRequest(socket)
}

suspend fun refreshDevices(activity: ConnectActivity) {
    val result = runCatching {
        val client = activity.relayApiClient
        withContext(Dispatchers.IO) {
            // Opens the relay device-events socket: each event reloads the device list, and the
            // closed socket is handed to ConnectEventHandler kind 5, which clears activeSession.
            ConnectionTask(
                client,
                { activity.runOnUiThread { activity.refresh(false) } },
                ConnectEventHandler(activity, 5),
                8.toByte(),
            ).invoke(this)
        } as WebSocket?
    }.getOrNull()
    // This is reset whether the socket opened, failed or threw.
    activity.deviceEventsStarting = false
    // A new socket is kept only while the list is still ready and the activity is at least
    // STARTED. Otherwise it is closed so it does not keep running with no owner.
    if (result != null && activity.authEnabled &&
        activity.lifecycle.currentState.compareTo(Lifecycle.State.STARTED) >= 0
    ) {
        activity.activeSession = result
    } else if (result != null) {
        result.close(1000, null)
    }
}

suspend fun refreshBitmap(activity: DeckActivity, icon: DeckIconMessage) {
    @Suppress("UNCHECKED_CAST")
    val bitmap = withContext(Dispatchers.IO, BackgroundJob(activity, icon, null, 5) as suspend CoroutineScope.() -> Any?) as Bitmap?
    if (bitmap != null) {
        // The bitmap is cached under the icon hash before the profile icon update and relayout, so
        // both can read it.
        activity.iconCache.put(icon.hash, bitmap)
        val message = activity.layoutMessage
        if (message != null) {
            activity.updateProfileIcon(message)
        }
        activity.relayoutGrid()
    }
}

suspend fun registerRoom(relay: RelayApiClient, device: RemoteDevice): RoomCredentials {
    val request = JSONObject()
        .put("id", relay.deviceId)
        .put("name", Build.MANUFACTURER + " " + Build.MODEL)
        .put("platform", "android")
    // The request names this device by its manufacturer and model. getString throws if roomId or
    // secret is missing, so the caller gets an exception rather than empty credentials.
    val body = relay.executeCall(
        "/v1/devices/${device.deviceId}/connections?product=anydisplay",
        "POST",
        request.toString()
    )

    return RoomCredentials(
        body.getString("roomId"),
        body.getString("secret")
    )
}

suspend fun updatePresence(relay: RelayApiClient, body: String) {
    val path = "/v1/devices/${relay.deviceId}?product=anydisplay"
    val requestBody = CameraShareProtocol.presenceBody(body)
    relay.sendRequest(path, "PUT", requestBody)
}

/**
 * The first report comes 2 seconds after start, then one follows every 2 seconds.
 */
suspend fun CoroutineScope.pollStats(stats: StatsCollector) {
    if (!isActive) {
        return
    }
    delay(2000L)
    do {
        val now = System.currentTimeMillis()
        // coerceAtLeast(1) keeps the rate division finite when two reports land in the same
        // millisecond.
        val elapsed = (now - stats.lastReportAt).coerceAtLeast(1L)
        val frames = stats.frameCount.get()

        // For example, 60 new frames over 2000 ms gives 60 × 1000 / 2000 = 30.0 fps.
        val actualFps = (frames - stats.lastFrameCount) * 1000.0 / elapsed
        val received = stats.receivedCount.get()
        val lost = stats.lostCount.get()
        val recovered = stats.recoveredCount.get()

        val totalPackets = received + lost
        // For example, 95 received and 5 lost gives 5 × 100 / 100 = 5.0.
        val lossPercent = if (totalPackets > 0L) {
            (lost * 100.0 / totalPackets)
        } else {
            0.0
        }

        String.format("%.1f", actualFps)
        String.format("%.1f", lossPercent)

        val host = stats.address
        if (host != null) {
            val statsSocket = stats.socket
            if (statsSocket != null) {
                // Locale.US keeps a dot as the decimal mark, so the JSON stays valid under locales
                // that write "30,0".
                val data = ("STAT {\"fps\":" + String.format(
                    Locale.US,
                    "%.1f",
                    actualFps
                ) + ",\"received\":" + received +
                        ",\"lost\":" + lost +
                        ",\"recovered\":" + recovered +
                        ",\"frames\":" + frames + "}").toByteArray(Charsets.UTF_8)

                // A failed send is swallowed so the loop keeps reporting.
                runCatching {
                    statsSocket.send(
                        DatagramPacket(data, data.size, host, stats.port)
                    )
                }
            }
        }

        // The baselines advance even when no address or socket is set, so the next rate covers
        // only the next interval.
        stats.lastReportAt = now
        stats.lastFrameCount = frames

        if (!isActive) {
            return
        }

        delay(2000L)
    } while (true)
}
