package unnamed

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import net.obvolia.anydisplay.ConnectActivity
import java.util.Locale

suspend fun ConnectActivity.DeviceListRefresh(requestId: Long, cameraOnly: Boolean) {
        val result = runCatching {
            relayClient.listDevices()
        }
        // A newer refresh changed requestId; this stale result is dropped without touching the UI.
        if (requestId != this.requestId) return

        isLoadingDevices = false
        binding.swipeRefresh.isRefreshing = false
        result.onSuccess { devices ->
            val selfId = relayClient.deviceId
            // Camera-only mode lists only other devices that offer camera viewing.
            val visibleDevices = (if (cameraOnly) {
                devices.filter {
                    it.deviceId != selfId &&
                        it.capabilities.contains("camera-view")
                }
            } else {
                devices.filter {
                    // Outside camera-only mode, platforms in SUPPORTED_PLATFORMS are hidden,
                    // compared in lowercase.
                    it.deviceId != selfId &&
                        it.platform.lowercase(Locale.ROOT) !in RemoteDevice.SUPPORTED_PLATFORMS
                }
            })
                .sortedWith(compareBy<RemoteDevice> { it.agentIp.orEmpty() })
            activeDevices.clear()
            activeDevices.addAll(visibleDevices)
            onlineDevices.clear()
            visibleDevices.forEach { onlineDevices[it.deviceId] = it }
            remoteAdapter.notifyDataSetChanged()
            adapterLoaded = true
            // The first successful list starts the automatic connect once.
            if (connectController == null && !isConnecting) {
                if (authEnabled && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    isConnecting = true
                    lifecycleScope.launch { startDiscovery() }
                }
            }
        }
        result.exceptionOrNull()?.let { error ->
            Log.w("ConnectActivity", "Connect device list failed", error)
            hasError = true
            // Only a 401 response marks the error retryable.
            errorRetryable = error.message == "connect_http_401"
        }
        // Runs after both success and failure.
        updateSignInUi()
    }
