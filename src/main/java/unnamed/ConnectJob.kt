/*
 * Runs one of several suspend bodies, picked by the `variant` the constructor stores, with the
 * generic `label`, `primary` and `secondary` slots cast to whatever that variant needs. Variants 0
 * and 1 probe a host on the IO dispatcher and then post UI work or call `launchHost`. Variant 2
 * loads deck icons and asks the connection for the missing ones. Variant 3 registers a room and
 * returns its result, variant 4 reports frame rate in a loop, and any other variant sends channel
 * items as UDP packets.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.DeckActivity
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R
import net.obvolia.anydisplay.protocol.DeckIconRequestPayload
import net.obvolia.anydisplay.protocol.DeckProtocol
import java.net.DatagramPacket
import java.util.Locale
import kotlin.jvm.internal.Ref

// Several coroutine bodies sharing one class; `variant` selects which one runs.
class ConnectJob private constructor(
    private val variant: Int,
    private val owner: Any?,
    private val label: Any?,
    private val primary: Any?,
    private val secondary: Any?,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Suits the variants that need an activity, with the host string stored in `label`.
     */
    constructor(activity: Activity, host: String, primary: Any?, secondary: Any?, variant: Byte) :
        this(variant.toInt(), activity, host, primary, secondary)

    /**
     * Leaves `owner` and `label` null, so it suits only variants that read nothing but `primary`
     * and `secondary`, such as 2 and the channel sender.
     */
    constructor(primary: Any?, secondary: Any?, variant: Byte) :
        this(variant.toInt(), null, null, primary, secondary)

    /**
     * Fixes the variant at 4; both refs are rewritten on every tick, so the caller that holds them
     * sees the latest baselines.
     */
    constructor(monitor: ModeMonitor, localEpoch: Ref.LongRef, captureEpoch: Ref.LongRef) :
        this(4, null, monitor, localEpoch, captureEpoch)

    /**
     * Returns Unit for every variant except 3, which returns what `registerRoom` gives back.
     */
    override suspend fun invoke(p1: CoroutineScope): Any? {
        when (variant) {
            0 -> {
                val ac = owner as ConnectActivity
                val ip = label as String
                val svc = primary as NsdServiceInfo
                @Suppress("UNCHECKED_CAST")
                val checkCert = secondary as (String) -> String?
                @Suppress("UNCHECKED_CAST")
                val health = withContext(
                    Dispatchers.IO,
                    ConnectActivityLambda(ac, ip, null, 0) as suspend CoroutineScope.() -> UsbProbeResult?,
                )
                // A null probe or an account mismatch takes the kind 1 path; both outcomes are
                // posted with `runOnUiThread`.
                if (health == null || !ac.isSameAccount(health)) {
                    ac.runOnUiThread(ViewDispatchTask(ac, ip, svc, 1))
                } else {
                    // Orientation support is recorded per IP before the entry is built, so it is
                    // set even though the ServerInfo does not carry it.
                    ac.hostSupportsOrientation[ip] = health.supportsOrientation

                    val hostId = ip
                    val chipLabel = ac.getString(R.string.connection_wifi_local)

                    // name, host, port, platform, connection label, tier, modules, deck support and
                    // machine id; the TXT record fills in what the probe left out.
                    val mergedHost = ServerInfo(
                        svc.serviceName,
                        hostId,
                        svc.port,
                        health.platform ?: checkCert("platform"),
                        chipLabel,
                        health.tier,
                        health.modules,
                        health.supportsDeck,
                        health.machineId ?: checkCert("mid")
                    )

                    // The merged entry and its IP key are handed to the UI thread together as kind
                    // 2.
                    ac.runOnUiThread(ViewDispatchTask(ac, mergedHost, hostId, 2))
                }
            }
            1 -> {
                val ac = owner as ConnectActivity
                val ip = label as String
                val m1 = primary as String?
                val fp = secondary as String
                @Suppress("UNCHECKED_CAST")
                val health = withContext(
                    Dispatchers.IO,
                    ConnectActivityLambda(ac, ip, null, 2) as suspend CoroutineScope.() -> UsbProbeResult?,
                )
                // A null probe yields false for both flags.
                val hasDisplay = health?.hasModules() ?: false
                val hasCameraShare = health?.hasModules() ?: false
                // host, isPro, isAdFree, transport, accountLinked (the licence was just probed),
                // mode
                ac.launchHost(
                    ip,
                    hasDisplay,
                    hasCameraShare,
                    m1,
                    true,
                    fp
                )
            }
            2 -> {
                val ac = primary as DeckActivity
                // The IO block fills `icons` and `failedIndices`; both are read only after
                // `withContext` returns, so no other code touches them meanwhile.
                val payloads = secondary as ArrayList<*>
                val icons = HashMap<String, Bitmap>()
                val failedIndices = ArrayList<String>()
                // DeckCoroutine kind 0 is this block's disk part, as a suspend lambda object.
                @Suppress("UNCHECKED_CAST")
                withContext(
                    Dispatchers.IO,
                    DeckCoroutine(payloads, ac, icons, failedIndices, null) as suspend CoroutineScope.() -> Any?
                )
                // The grid is laid out again only when at least one icon was loaded.
                if (icons.isNotEmpty()) {
                    ac.iconCache.putAll(icons)
                    ac.relayoutGrid()
                }
                if (failedIndices.isNotEmpty()) {
                    // With N failures and a limit of L, only min(N, L) ids are recorded and
                    // requested this round; the rest are not kept.
                    val chunks = failedIndices.take(DeckProtocol.MAX_ICON_REQUEST)
                    // Ids are marked as failed even when no connection is available to request
                    // them.
                    ac.failedIcons.addAll(chunks)
                    val conn = ac.connection
                    if (conn != null && conn.connected && chunks.isNotEmpty()) {
                        val payload = DeckIconRequestPayload.INSTANCE.build(chunks)
                        // Any throwable from handing the send task to the executor is ignored, so
                        // a failed request does not fail the icon load.
                        try {
                            conn.executor.execute(SendMessageTask(conn, payload, 4))
                        } catch (_: Throwable) {
                        }
                    }
                }
            }
            3 -> {
                val ac = owner as DisplayActivity
                // The ActionJob for variant 3 casts its target to AuthManager and supplies tokens
                // through `fetchFreshToken`.
                val api = RelayApiClient(ac.applicationContext, ActionJob(secondary as AuthManager, 3))
                // A missing intent extra gives the platform "unknown".
                val platform = ac.intent.getStringExtra("extra_remote_device_platform") ?: "unknown"
                val device = RemoteDevice(label as String, primary as String, platform, true, emptyList<String>())
                // The room registration runs on the IO dispatcher, and its result becomes this
                // job's return value.
                return withContext(Dispatchers.IO) { registerRoom(api, device) }
            }
            4 -> {
                val monitor = label as ModeMonitor
                val localEpoch = primary as Ref.LongRef
                val captureEpoch = secondary as Ref.LongRef
                val stats = monitor.totalCounter
                // Reports the frame rate every two seconds while the scope is active.
                while (p1.isActive) {
                    // On cancellation, `delay` throws instead of returning, so the loop also stops
                    // partway through a wait.
                    delay(2000)
                    val now = System.currentTimeMillis()
                    val frames = monitor.frameCounter.get()
                    var wallDt = now - localEpoch.element
                    // Clamping to 1 ms keeps the division from dividing by zero when two ticks
                    // share a timestamp.
                    if (wallDt < 1) wallDt = 1

                    // Example: 120 new frames over 2000 ms gives 120 × 1000 / 2000 = 60.0 fps.
                    val fps = (frames - captureEpoch.element) * 1000.0 / wallDt

                    java.lang.String.format(Locale.US, "%.1f", fps)

                    stats.get()
                    monitor.statsListener?.invoke(fps, frames, stats.get())

                    // Moving both baselines forward makes the next tick count only frames from its
                    // own interval.
                    captureEpoch.element = frames
                    localEpoch.element = now
                }
            }
            else -> {
                val scope = p1
                val channel = primary as ReceiveChannel<*>
                val processor = secondary as StatsCollector
                // Iteration suspends until an item arrives and ends when the channel is closed.
                for (item in channel) {
                    val payload = item as ByteArray
                    // Items are dropped, not held, while the address or socket is not yet set.
                    val address = processor.address ?: continue
                    val socket = processor.socket ?: continue
                    // A failed send is swallowed, and the loop goes on with the next item.
                    try {
                        socket.send(DatagramPacket(payload, payload.size, address, processor.port))
                    } catch (_: Exception) {
                        scope.isActive
                    }
                }
            }
        }
        return Unit
    }
}
