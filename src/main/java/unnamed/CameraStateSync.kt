package unnamed

import net.obvolia.anydisplay.CameraShareActivity

/** mode 에 따라 CameraShareHost 의 작업 하나를 실행한다. */
class CameraStateSync(
    private val owner: CameraShareHost,
    private val mode: Byte,
    private var active: Boolean,
) {
    /** mode 2: active 이면 카메라 ID 를 갱신해 화면에 반영하고, 연결된 세션에 카메라 뷰 상태를 보낸다. */
    constructor(owner: CameraShareHost, active: Boolean) : this(owner, 2, active)
    /** mode 0 은 presenceLoop, 1 은 pollRequests 를 실행한다. */
    constructor(owner: CameraShareHost, mode: Byte) : this(owner, mode, false)

    suspend fun run() {
        when (mode) {
            (0).toByte() -> owner.presenceLoop()
            (1).toByte() -> owner.pollRequests()
            else -> {
                // When inactive, the camera ID is left as is, but the state is still sent to a
                // connected session.
                if (active) {
                    // 현재 카메라 ID 를 기록하고 UI 스레드에서 화면에 반영한다.
                    owner.cameraId = owner.source.cameraId
                    val s = owner.cameraId
                    // This cast throws ClassCastException if the host activity is not a
                    // CameraShareActivity.
                    val activity = owner.hostActivity.activity as CameraShareActivity
                    activity.runOnUiThread(CameraStateUpdater(activity, s, 0.toByte()))
                }
                // The session is read once, so the connected check and the send use the same
                // instance.
                val session = owner.activeSession
                if (session != null && session.connected) {
                    CameraShareHost.sendFrame(session, "camera-view-state", owner.stateJson(session))
                }
            }
        }
    }
}
