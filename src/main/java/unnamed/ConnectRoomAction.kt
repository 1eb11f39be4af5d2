package unnamed

import android.content.Intent
import android.graphics.text.LineBreakConfig
import android.os.Build
import android.util.Log
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R

/**
 * Requests room credentials for [request] and opens [DisplayActivity] in camera or remote mode,
 * or shows the failure message on the connect screen.
 */
class ConnectRoomAction(
    private val activity: ConnectActivity,
    private val request: RemoteDevice,
    private val cameraMode: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Any failure of the room request is captured here and handled by the error branch
        // below instead of propagating.
        val result = runCatching {
            val client = activity.relayApiClient
            withContext(Dispatchers.IO) { registerRoom(client, request) }
        }
        // Both modes pass the same host, pro, ad-free and room extras; only "extra_mode" and the
        // remote-mode display preferences differ.
        result.onSuccess { credentials ->
            activity.binding.anywhereStatus.visibility = View.GONE
            if (cameraMode) {
                val intent = Intent(activity, DisplayActivity::class.java)
                intent.putExtra("extra_host", request.deviceName)
                intent.putExtra("extra_is_pro", true)
                intent.putExtra("extra_is_ad_free", true)
                intent.putExtra("extra_mode", "camera")
                intent.putExtra("extra_remote_room_id", credentials.roomId)
                intent.putExtra("extra_remote_room_secret", credentials.secret)
                intent.putExtra("extra_remote_device_id", request.deviceId)
                intent.putExtra("extra_remote_device_platform", request.platform)
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, DisplayActivity::class.java)
                intent.putExtra("extra_host", request.deviceName)
                intent.putExtra("extra_is_pro", true)
                intent.putExtra("extra_is_ad_free", true)
                intent.putExtra("extra_mode", "remote")
                intent.putExtra("extra_remote_room_id", credentials.roomId)
                intent.putExtra("extra_remote_room_secret", credentials.secret)
                intent.putExtra("extra_remote_device_id", request.deviceId)
                intent.putExtra("extra_remote_device_platform", request.platform)
                // Per-device display mode preference key, only when the device id is not empty.
                val modeKey = request.deviceId.trim().takeIf { it.isNotEmpty() }?.let { "device:$it" }
                if (modeKey != null) {
                    intent.putExtra("extra_display_mode_key", modeKey)
                }
                // Privacy defaults to true when there is no mode key or no stored value for it.
                // For example, device id " ab " gives key "device:ab", which is looked up in
                // "remote_display_mode".
                intent.putExtra(
                    "extra_remote_privacy",
                    if (modeKey != null && !modeKey.isBlank()) {
                        activity.getSharedPreferences("remote_display_mode", 0).getBoolean(modeKey, true)
                    } else {
                        true
                    },
                )
                activity.startActivity(intent)
            }
        }
        // anywhereConnecting is reset here only on failure (onResume resets it after the session); the
        // status line shows the failure text and the tip joined by a newline.
        val error = result.exceptionOrNull()
        if (error != null) {
            Log.w("ConnectActivity", "Connect room request failed", error)
            activity.anywhereConnecting = false
            if (Build.VERSION.SDK_INT >= 33) {
                activity.binding.anywhereStatus.lineBreakWordStyle = LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE
            }
            activity.binding.anywhereStatus.text =
                activity.getString(R.string.rc_anywhere_connect_failed) + "\n" +
                    activity.getString(R.string.rc_anywhere_tailscale_tip)
            activity.binding.anywhereStatus.visibility = View.VISIBLE
        }
    }
}
