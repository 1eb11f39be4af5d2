package unnamed

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.ConnectActivity
import java.util.Locale

suspend fun ConnectActivity.DeviceListRefresh(requestId: Long, cameraOnly: Boolean) {
        val result = runCatching {
            relayApiClient.listDevices()
        }
        // A newer refresh changed generation; this stale result is dropped without touching the
        // UI.
        if (requestId != generation) return

        cameraShareActive = false
        binding.swipeRefresh.isRefreshing = false
        result.onSuccess { list ->
            val selfId = relayApiClient.deviceId
            // Camera-only mode lists only other devices that offer camera viewing.
            val visibleDevices = (if (cameraOnly) {
                list.filter {
                    it.deviceId != selfId &&
                        it.capabilities.contains("camera-view")
                }
            } else {
                list.filter {
                    // Outside camera-only mode, platforms in SUPPORTED_PLATFORMS are hidden,
                    // compared in lowercase.
                    it.deviceId != selfId &&
                        it.platform.lowercase(Locale.ROOT) !in RemoteDevice.SUPPORTED_PLATFORMS
                }
            })
                // Names are compared in lowercase with Locale.ROOT, as SwitchComparator does.
                .sortedWith(compareBy<RemoteDevice> { it.deviceName.lowercase(Locale.ROOT) })
            devices.clear()
            devices.addAll(visibleDevices)
            itemsByKey.clear()
            visibleDevices.forEach { itemsByKey[it.deviceId] = it }
            remoteAdapter.notifyDataSetChanged()
            hasEmptyHint = true
            // The first successful list opens the relay device-events socket once, so later
            // changes on the relay refresh the list.
            if (activeSession == null && !deviceEventsStarting) {
                if (authEnabled && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    deviceEventsStarting = true
                    lifecycleScope.launch { refreshDevices(this@DeviceListRefresh) }
                }
            }
        }
        result.exceptionOrNull()?.let { error ->
            Log.w("ConnectActivity", "Connect device list failed", error)
            fetching = true
            // Only a 401 response marks the error retryable.
            nearbyActive = error.message == "connect_http_401"
        }
        // Runs after both success and failure.
        updateAccountState()
    }
