package unnamed

import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// Direct TCP video from the host's video port ("native-direct-tcp", and "native-usb" over the USB
// link). ConnectionTask kind 10 reads the frames (4-byte length, 1 flags byte, data); kind 11
// writes what is queued in outgoing, such as key-frame requests.
class TcpVideoReceiver(
    @JvmField val host: String,
    @JvmField val port: Int,
    // Gets the shared frame buffer, the frame's length in it and whether it is a key frame.
    private val frameSink: (ByteArray, Int, Boolean) -> Unit,
) : ModeMonitor {
    @Volatile @JvmField var stopped = false
    @Volatile @JvmField var socket: Socket? = null
    @Volatile @JvmField var output: OutputStream? = null
    @JvmField val outgoing = Channel<ByteArray>(Channel.UNLIMITED)
    // Grown by the reader as larger frames arrive.
    @JvmField var frameBuffer = ByteArray(1024 * 1024)
    @JvmField val frameCount = AtomicLong()
    @JvmField val byteCount = AtomicLong()
    @JvmField var onConfigPacket: ((ByteArray) -> Unit)? = null

    // As the ModeMonitor of the session: the counters, the frame-rate reports and input out.
    override val frameCounter: AtomicLong get() = frameCount
    override val totalCounter: AtomicLong get() = byteCount
    override var statsListener: ((Double, Long, Long) -> Unit)? = null
    override fun send(packet: ByteArray) = enqueue(packet)

    fun onFrame(frame: ByteArray, length: Int, keyFrame: Boolean) {
        frameSink(frame, length, keyFrame)
    }

    // Queued for the writer; dropped once the receiver is stopped.
    fun enqueue(packet: ByteArray) {
        outgoing.trySend(packet)
    }

    // Writes on the current connection, if any. A failed write is left to the reader, which ends
    // when the socket breaks.
    fun write(packet: ByteArray) {
        try {
            output?.write(packet)
        } catch (ignored: IOException) {
        }
    }

    // Starts the reader and the writer; the returned job is the reader.
    fun start(scope: CoroutineScope, waitForKeyFrame: Boolean, onConnected: () -> Unit): Job {
        scope.launch(Dispatchers.IO) { ConnectionTask(this@TcpVideoReceiver, 11.toByte()).invoke(this) }
        return scope.launch(Dispatchers.IO) {
            ConnectionTask(this@TcpVideoReceiver, waitForKeyFrame, onConnected).invoke(this)
        }
    }

    fun stop() {
        stopped = true
        outgoing.close()
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
    }

    companion object {
        // Asks the host for a key frame; it is also the first thing sent on a new connection.
        @JvmField
        val REQUEST_PACKET = "PLI\n".toByteArray()
    }
}
