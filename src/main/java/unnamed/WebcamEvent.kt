package unnamed

/**
 * What a webcam source (WebcamStreamer, UsbWebcamEncoder) reports; DisplayActivity.onWebcamEvent
 * sends each one to the desktop as webcam-status.
 */
sealed class WebcamEvent

/** The camera is open and the encoder configured; frames follow ("starting"). */
object WebcamStarting : WebcamEvent()

/** Frames flow ("active"). */
class WebcamStarted(val deviceId: String?, val width: Int, val height: Int, val fps: Int) : WebcamEvent()

/** The webcam failed; reason is one of AnyDisplayConstants.WEBCAM_REASON_* ("error"). */
class WebcamError(val reason: String) : WebcamEvent()

/** The webcam stopped ("stopped"). */
class WebcamStopped(val reason: String) : WebcamEvent()
