package unnamed

import java.util.concurrent.atomic.AtomicLong

/**
 * The host's native stream link (stream modes native-direct-tcp and native-usb): video frames
 * come in on it and input goes out on it. TcpVideoReceiver is that link. ConnectJob variant 4
 * reports its frame rate to statsListener every two seconds.
 */
interface ModeMonitor {
    /** Frames received. */
    val frameCounter: AtomicLong

    /** Bytes received. */
    val totalCounter: AtomicLong

    /** Gets the frame rate, the frames and the bytes received so far. */
    var statsListener: ((Double, Long, Long) -> Unit)?

    /** Queues bytes (input events, pen packets) for the host. */
    fun send(packet: ByteArray)
}
