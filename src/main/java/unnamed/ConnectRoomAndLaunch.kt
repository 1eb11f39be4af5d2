/*
 * Waits one second, then relaunches the given intent. Outside a remote session it relaunches
 * directly; inside one it first gets room credentials from ConnectJob within 15 seconds and stores
 * them in the intent. Each launch is skipped if the activity is finishing or destroyed. A failed
 * request shows the failure handler's ended dialog, or just finishes the activity when there is no
 * handler.
 */
package unnamed

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import net.obvolia.anydisplay.DisplayActivity
import net.obvolia.anydisplay.nogms.R

internal suspend fun connectRoomAndLaunch(
    scope: kotlinx.coroutines.CoroutineScope,
    activity: DisplayActivity,
    roomId: String?,
    autoConnect: Boolean,
    launchIntent: Intent,
    roomSecret: String?,
    failureHandler: CanvasController?,
) {
    val intent = launchIntent

    delay(1000L)
    if (!activity.isRemoteSession()) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.startActivity(intent)
            activity.finish()
        }
        return
    }
    val effectiveRoomId = roomId
    // A null or blank room id finishes the activity without launching anything.
    if (effectiveRoomId == null || effectiveRoomId.isBlank()) {
        activity.finish()
        return
    }
    val authManager = AuthManager(activity.applicationContext)
    // runCatching turns both a thrown error and the 15 s timeout into a failed result.
    val result = runCatching {
        withTimeout(15000L) {
            // ConnectJob variant 3 opens a new relay connection to the device named by these two
            // (its id and name) and returns the room's id and secret.
            ConnectJob(activity, effectiveRoomId, roomSecret, authManager, 3).invoke(this) as RoomCredentials
        }
    }
    // The auth manager is closed on success and failure alike, and an error from close is ignored.
    runCatching { authManager.close() }
    val displayRoom = result.getOrElse { error ->
        Log.w("DisplayActivity", "Connect room request failed while changing display mode", error)
        if (!activity.isFinishing && !activity.isDestroyed) {
            val controller = failureHandler
            if (controller != null) {
                controller.showEndedDialog(
                    activity.getString(R.string.rc_anywhere_connect_failed),
                    DisplayAction(activity, 24),
                )
            } else {
                activity.finish()
            }
        }
        return
    }
    displayRoom.roomId.take(8)
    // intent is the same object as launchIntent, so the caller's intent also receives these
    // extras.
    intent.putExtra("extra_remote_room_id", displayRoom.roomId)
    intent.putExtra("extra_remote_room_secret", displayRoom.secret)
    if (!activity.isFinishing && !activity.isDestroyed) {
        activity.startActivity(intent)
        activity.finish()
    }
}
