/*
 * TLS platform hooks that act only on Conscrypt sockets; isSupported reports the
 * ConscryptDetector.available flag.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform implements TlsPlatform {
    public static final ConscryptPlatformCompanion Companion = new ConscryptPlatformCompanion();

    @Override
    public boolean isSupported() {
        return ConscryptDetector.available;
    }

    @Override
    public boolean isConscrypt(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    @Override
    public void setProtocols(SSLSocket socket, String hostname, List protocols) {
        // Other sockets are left untouched; Conscrypt sockets get session tickets enabled and the
        // ALPN list built by DiagnosticsObserver.protocolNames.
        if (isConscrypt(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);
            Conscrypt.setApplicationProtocols(socket, (String[]) DiagnosticsObserver.protocolNames(protocols).toArray(new String[0]));
        }
    }

    @Override
    public String getApplicationProtocol(SSLSocket socket) {
        // Returns null for sockets that are not Conscrypt sockets.
        return isConscrypt(socket) ? Conscrypt.getApplicationProtocol(socket) : null;
    }
}
