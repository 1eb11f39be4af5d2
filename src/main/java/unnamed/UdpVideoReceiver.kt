package unnamed

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// UDP 영상 패킷 수신 루프.
// 소켓을 열고 HELLO 를 20회 보낸 뒤, 스코프가 살아 있는 동안 패킷을 받아
// 파싱에 성공한 프레임을 리스너로 넘긴다.

class UdpVideoReceiver(private val session: StatsCollector) {

    suspend fun run(scope: CoroutineScope) {
        try {
            session.address = InetAddress.getByName(session.host)
            // UDP 소켓 생성 + SO_RCVBUF 확대.
            val sock = DatagramSocket(session.port)
            sock.receiveBufferSize = 4 * 1024 * 1024 // 4 MB
            // The short timeout makes receive() return often, so the loop can recheck
            // scope.isActive.
            sock.soTimeout = 50 // 50ms 타임아웃
            session.socket = sock

            // 실제 적용된 수신 버퍼 크기 조회 (값은 사용하지 않음)
            sock.receiveBufferSize

            // handshake: HELLO 를 25ms 간격으로 20회 전송
            val helloBytes = "HELLO".toByteArray(Charsets.UTF_8)
            for (i in 0 until 20) {
                try {
                    // HELLO goes to the remote host on the same port this socket is bound to. Send
                    // failures are ignored, so the 20 tries take about 500 ms.
                    sock.send(DatagramPacket(helloBytes, helloBytes.size, session.address, session.port))
                } catch (e: Exception) { /* ignore */ }
                delay(25L)
            }

            val buf = ByteArray(65535) // UDP 최대 패킷 크기
            val dp = DatagramPacket(buf, buf.size)

            while (scope.isActive) {
                try {
                    // receive() shrinks the length to the last datagram's size, so reset it or
                    // later, larger datagrams get truncated.
                    dp.length = 65535
                    sock.receive(dp)
                    session.receivedCount.incrementAndGet()
                    // buf is reused by the next receive, so the parser gets its own copy of
                    // exactly this datagram's bytes.
                    val data = buf.copyOf(dp.length)
                    val parsed = session.parser.onPacket(data)
                    if (parsed != null) {
                        session.frameCount.incrementAndGet()
                        session.listener.invoke(parsed.data, parsed.keyframe)
                    }
                } catch (e: SocketTimeoutException) {
                    // 타임아웃은 정상 — 다음 루프로
                } catch (e: Exception) {
                    // Errors are logged only while the scope is active, and the loop continues
                    // either way.
                    if (scope.isActive) {
                        Log.w("UdpVideoReceiver", "수신 에러", e)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("UdpVideoReceiver", "UDP 소켓 초기화 실패", e)
        }
    }
}
