/*
 * Packs several unrelated one-argument callbacks into one Function1. The tag chosen at
 * construction picks a branch, and target is the object that branch acts on, cast to the type the
 * branch expects. If the tag and target don't match, the first call throws a ClassCastException.
 * The branches cover printing a collection element, reacting to a camera switch, reading a service
 * attribute, building a relay request, pausing a UDP channel, hex-formatting one byte and handling
 * a detected packet loss.
 */
package unnamed;

import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import okhttp3.Request;

public final class ActionRouter implements Function1<Object, Object> {
    /**
     * Selects the branch in invoke. Values without a case of their own, such as 3, fall through to
     * the loss-handling default branch.
     */
    public final byte tag;
    /**
     * Receiver for the chosen branch; its required type depends on tag.
     */
    public final Object target;

    public ActionRouter(Object target, byte tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        Object receiver = target;
        switch (tag) {
            case 0:
                // Prints an element normally, but prints a placeholder when the element is the
                // collection itself, so a collection that contains itself doesn't recurse forever
                // while being turned into a string.
                return (o == receiver ? "(this Collection)" : String.valueOf(o));
            case 1:
                CameraShareHost host = (CameraShareHost) receiver;
                // The argument is unboxed as a Boolean, so a null or non-Boolean argument throws
                // before anything is launched.
                boolean isFrontCamera = ((Boolean) o).booleanValue();
                // Once a camera switch has finished (or failed), the new camera is shown and sent
                // to the viewer from the host's work scope.
                CameraStateSync sync = new CameraStateSync(host, isFrontCamera);
                BuildersKt.launch(host.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> sync.run(continuation));
                return Unit.INSTANCE;
            case 2:
                NsdServiceInfo serviceInfo = (NsdServiceInfo) receiver;
                String it = (String) o;
                // Calling getClass on the key throws NullPointerException for a null key before
                // the attribute lookup.
                it.getClass();
                byte[] value = (byte[]) serviceInfo.getAttributes().get(it);
                // An absent key and a key present without a value both give null here; any other
                // value is decoded as UTF-8 text.
                return value != null ? new String(value, StandardCharsets.UTF_8) : null;
            case 4:
                RelayApiClient client = (RelayApiClient) receiver;
                String token = (String) o;
                // A null token fails here with NullPointerException before any request is built.
                token.getClass();
                Request.Builder request = new Request.Builder();
                String relayBaseUrl = client.getBaseUrl();
                String deviceId = client.getDeviceId();
                // The URL is the base URL, then "/v1/devices/", then the device id, then
                // "/requests?product=anydisplay", joined exactly as given.
                request.url(new StringBuilder(relayBaseUrl).append("/v1/devices/").append(deviceId).append("/requests?product=anydisplay").toString());
                request.header("Authorization", "Bearer ".concat(token));
                request.header("Accept", "application/json");
                // Only the URL and headers are set, so the built request uses OkHttp's default GET
                // method.
                return request.build();
            case 5:
                // The native session's UDP messages (type 10, the host's Opus audio) went to an audio
                // player of another version (ActionRouter.other.java); this build has no UDP audio
                // player, so they are dropped.
                return Unit.INSTANCE;
            case 6:
                UdpChannel channel = (UdpChannel) receiver;
                String reason = (String) o;
                reason.getClass();
                // The channel is paused whatever the reason string is; the reason only has to be
                // non-null.
                channel.paused = true;
                reason.equals("relay");
                return Unit.INSTANCE;
            case 7:
                byte[] state = (byte[]) receiver;
                int i = ((Integer) o).intValue();
                // Renders the byte at index i as two lowercase hex digits, with negatives taken as
                // unsigned: 10 gives "0a" and -1 gives "ff". An index outside state throws
                // ArrayIndexOutOfBoundsException.
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(state[i])}, 1));
            default:
                // Loss branch: logs the lost sequence number, counts it in lossCount, then may
                // send a "PLI" datagram to the stored address and port.
                StatsCollector stats = (StatsCollector) receiver;
                long lostSeq = ((Long) o).longValue();
                Log.w("UdpVideoReceiver", "\ud328\ud0b7 \ub85c\uc2a4 \uac10\uc9c0\ub428 (seq=" + lostSeq + ") -> PLI \uc804\uc1a1");
                stats.lossCount.incrementAndGet();
                InetAddress inetAddress = stats.address;
                // No datagram goes out until both the peer address and the socket are known, but
                // the loss is still counted.
                if (inetAddress != null) {
                    DatagramSocket datagramSocket = stats.socket;
                    if (datagramSocket != null) {
                        long now = System.currentTimeMillis();
                        // send at most one PLI request every 500 ms
                        if (now - stats.lastPliTime >= 500) {
                            // The timestamp is updated before sending, so a failed send still
                            // holds off the next attempt for 500 ms. Example: after a send at 1000
                            // ms, a loss at 1400 ms is skipped and one at 1500 ms sends again.
                            // Send errors are ignored and the call still returns Unit.
                            stats.lastPliTime = now;
                            try {
                                byte[] bytes = "PLI".getBytes(StandardCharsets.UTF_8);
                                bytes.getClass();
                                datagramSocket.send(new DatagramPacket(bytes, bytes.length, inetAddress, stats.port));
                            } catch (Exception unused) {
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
