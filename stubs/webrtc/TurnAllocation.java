package org.webrtc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

import turn.StunMessage;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): gathering for one turn: server of
 * the configuration. From the peer's host socket it sends a real TURN Allocate (RFC 5766) over
 * UDP, unsigned first; on the 401 it signs the next with the server's REALM and NONCE under
 * MD5(username:realm:password). Success gives the relayed address; an error response gives its
 * code; no answer (three tries) gives 701, as the engine reports an unreachable server.
 */
final class TurnAllocation {
    final String url;
    InetSocketAddress relayed;
    int errorCode;
    String errorText = "";

    private TurnAllocation(String url) {
        this.url = url;
    }

    static TurnAllocation run(DatagramSocket socket, String url, String username, String password) {
        TurnAllocation allocation = new TurnAllocation(url);
        String[] target = url.replaceFirst("(?i)^turn:", "").replaceFirst("\\?transport=udp$", "").split(":(?=\\d+$)");
        if (!url.toLowerCase().startsWith("turn:") || target[0].contains("?")) {
            allocation.fail(701, "the stand-in speaks TURN over UDP only");
            return allocation;
        }
        try {
            InetSocketAddress server = new InetSocketAddress(InetAddress.getByName(target[0].replaceAll("[\\[\\]]", "")),
                    target.length > 1 ? Integer.parseInt(target[1]) : 3478);
            StunMessage answer = allocation.exchange(socket, server, request(), null);
            for (int signed = 0; answer != null && answer.type == StunMessage.ALLOCATE_ERROR
                    && (answer.errorCode() == 401 && signed == 0 || answer.errorCode() == 438) && signed < 2; signed++) {
                String realm = answer.text(StunMessage.REALM);
                byte[] key = StunMessage.longTermKey(username, realm, password);
                answer = allocation.exchange(socket, server, request().with(StunMessage.USERNAME, username)
                        .with(StunMessage.REALM, realm).with(StunMessage.NONCE, answer.attributes.get(StunMessage.NONCE)), key);
            }
            if (answer == null) {
                allocation.fail(701, "TURN server not reachable");
            } else if (answer.type == StunMessage.ALLOCATE_SUCCESS) {
                allocation.relayed = answer.xorAddress(StunMessage.XOR_RELAYED_ADDRESS);
            } else {
                allocation.fail(answer.errorCode(), answer.errorReason());
            }
        } catch (IOException | RuntimeException e) {
            allocation.fail(701, String.valueOf(e.getMessage()));
        }
        return allocation;
    }

    private static StunMessage request() {
        byte[] transactionId = new byte[12];
        new SecureRandom().nextBytes(transactionId);
        return new StunMessage(StunMessage.ALLOCATE, transactionId).with(StunMessage.REQUESTED_TRANSPORT, new byte[] {17, 0, 0, 0});
    }

    /** Sends and waits 0.5, 1 and 2 s for the answer of the same transaction; null if none came. */
    private StunMessage exchange(DatagramSocket socket, InetSocketAddress server, StunMessage request, byte[] key) throws IOException {
        byte[] bytes = request.encode(key);
        byte[] buffer = new byte[2048];
        for (int wait = 500; wait <= 2000; wait *= 2) {
            socket.send(new DatagramPacket(bytes, bytes.length, server));
            socket.setSoTimeout(wait);
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    StunMessage answer = StunMessage.decode(buffer, packet.getLength());
                    if (answer != null && Arrays.equals(answer.transactionId, request.transactionId)
                            && (key == null || answer.integrityMatches(key) || answer.errorCode() == 401 || answer.errorCode() == 438)) {
                        return answer;
                    }
                }
            } catch (SocketTimeoutException e) {
                // next try
            }
        }
        return null;
    }

    private void fail(int code, String text) {
        errorCode = code;
        errorText = text;
    }
}
