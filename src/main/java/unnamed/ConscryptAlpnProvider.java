/*
 * Handles application protocol negotiation (ALPN) for TLS sockets made by Conscrypt. Sockets from
 * any other provider are left unconfigured and report no selected protocol.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptAlpnProvider implements SslSocketProvider {
    public static final ConscryptSocketAdapterFactory instance = new ConscryptSocketAdapterFactory();

    @Override
    public final String getSelectedProtocol(SSLSocket sSLSocket) {
        if (!isSupported(sSLSocket)) {
            return null;
        }
        return Conscrypt.getApplicationProtocol(sSLSocket);
    }

    @Override
    public final boolean isSupported(SSLSocket sSLSocket) {
        return Conscrypt.isConscrypt(sSLSocket);
    }

    @Override
    public final boolean isPlatformAvailable() {
        boolean available = ConscryptSupport.isSupported;
        return ConscryptSupport.isSupported;
    }

    /**
     * Only Conscrypt sockets are touched: session tickets are enabled and the protocol list from
     * ListUtils.copyOf is set as an array.
     */
    @Override
    public final void configureSocket(SSLSocket sSLSocket, String str, List list) {
        if (isSupported(sSLSocket)) {
            Conscrypt.setUseSessionTickets(sSLSocket, true);
            Defaults defaults = Defaults.INSTANCE;
            Conscrypt.setApplicationProtocols(sSLSocket, (String[]) ListUtils.copyOf(list).toArray(new String[0]));
        }
    }
}
