package turn;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for a TURN server (RFC 5766; not a real one, none can be reached here), for the own
 * TURN servers of the app's settings. It listens on UDP at 127.0.0.1 and answers Allocate
 * with long-term credentials for the one user it is started with: a request without credentials
 * gets 401 with its REALM and NONCE; a signed one (USERNAME, REALM, NONCE, MESSAGE-INTEGRITY under
 * MD5(user:realm:password)) for that user gets a real relayed UDP port of this machine
 * (XOR-RELAYED-ADDRESS, XOR-MAPPED-ADDRESS, LIFETIME), any other gets 401 again. It relays no data
 * yet: Allocate is all its callers send.
 *
 * Start: `TurnStandIn PORT USER PASSWORD [REALM]` (see the README); tests start it in-process on the
 * port of the setting anydisplay.turn.port.
 */
public final class TurnStandIn implements AutoCloseable {
    public final String realm;
    private final String username;
    private final String password;
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    private final DatagramSocket socket;
    private final Map<SocketAddress, DatagramSocket> allocations = new ConcurrentHashMap<>();

    public TurnStandIn(int port, String username, String password, String realm) throws IOException {
        this.username = username;
        this.password = password;
        this.realm = realm;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "turn-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                StunMessage request = StunMessage.decode(buffer, packet.getLength());
                if (request != null && request.type == StunMessage.ALLOCATE) {
                    byte[] answer = allocate(request, (InetSocketAddress) packet.getSocketAddress());
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or one bad packet: the loop's condition decides
            }
        }
    }

    private byte[] allocate(StunMessage request, InetSocketAddress client) throws IOException {
        byte[] key = StunMessage.longTermKey(username, realm, password);
        if (!username.equals(request.text(StunMessage.USERNAME)) || !realm.equals(request.text(StunMessage.REALM))
                || !nonce.equals(request.text(StunMessage.NONCE)) || !request.integrityMatches(key)) {
            System.out.println("TURN stand-in: 401 for " + client + " (user " + request.text(StunMessage.USERNAME) + ")");
            return new StunMessage(StunMessage.ALLOCATE_ERROR, request.transactionId)
                    .with(StunMessage.ERROR_CODE, StunMessage.errorCode(401, "Unauthorized"))
                    .with(StunMessage.REALM, realm).with(StunMessage.NONCE, nonce).encode(null);
        }
        byte[] transport = request.attributes.get(StunMessage.REQUESTED_TRANSPORT);
        if (transport == null || transport.length != 4 || transport[0] != 17) {
            return new StunMessage(StunMessage.ALLOCATE_ERROR, request.transactionId)
                    .with(StunMessage.ERROR_CODE, StunMessage.errorCode(442, "Unsupported Transport Protocol")).encode(key);
        }
        DatagramSocket relay = allocations.get(client);
        if (relay == null) {
            relay = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            allocations.put(client, relay);
        }
        System.out.println("TURN stand-in: " + username + " at " + client + " relayed at " + relay.getLocalSocketAddress());
        return new StunMessage(StunMessage.ALLOCATE_SUCCESS, request.transactionId)
                .with(StunMessage.XOR_RELAYED_ADDRESS, StunMessage.xorAddress((InetSocketAddress) relay.getLocalSocketAddress()))
                .with(StunMessage.XOR_MAPPED_ADDRESS, StunMessage.xorAddress(client))
                .with(StunMessage.LIFETIME, new byte[] {0, 0, 2, 88}).encode(key);
    }

    @Override
    public void close() {
        socket.close();
        for (DatagramSocket relay : allocations.values()) {
            relay.close();
        }
    }

    public static void main(String[] args) throws Exception {
        try (TurnStandIn server = new TurnStandIn(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "anydisplay")) {
            System.out.println("TURN stand-in on udp 127.0.0.1:" + server.port() + " for " + args[1] + ", realm " + server.realm);
            Thread.currentThread().join();
        }
    }
}
