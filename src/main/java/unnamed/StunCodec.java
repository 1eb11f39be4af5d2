package unnamed;

import java.net.InetSocketAddress;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Helpers of TurnClient, the UDP path's own TURN client.
 */
public final class StunCodec {
    /**
     * TurnClient speaks plain turn: over UDP only: no turns:, no transport=tcp. This is the form of
     * TurnClient.TURN_URI_PATTERN.
     */
    private static final Regex TURN_UDP_URI =
            new Regex("^turn:(\\[[0-9a-f:.]+]|[a-z0-9.-]+)(?::(\\d{1,5}))?(\\?transport=udp)?$", RegexOption.IGNORE_CASE);

    /**
     * The server address of a TURN URL that TurnClient can use, unresolved, or null. No port means
     * the standard TURN port 3478; a port outside 1..65535 gives null.
     */
    public static InetSocketAddress parseTarget(String url) {
        MatchResult match = TURN_UDP_URI.matchEntire(url);
        if (match == null) {
            return null;
        }
        String host = match.getGroupValues().get(1);
        String portStr = match.getGroupValues().get(2);
        int port = portStr.length() == 0 ? 3478 : Integer.parseInt(portStr);
        if (port < 1 || port > 65535) {
            return null;
        }
        // An IPv6 literal is kept without its brackets.
        if (host.startsWith("[")) {
            host = host.substring(1, host.length() - 1);
        }
        return InetSocketAddress.createUnresolved(host, port);
    }
}
