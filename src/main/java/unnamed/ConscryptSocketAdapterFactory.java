/*
 * Supplies a Conscrypt ALPN provider for SSL sockets that Conscrypt itself created.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketAdapterFactory implements SocketAdapterFactory {
    @Override // unnamed.SocketAdapterFactory
    public final boolean isSupported(SSLSocket sSLSocket) {
        // The availability flag is tested first, so Conscrypt.isConscrypt runs only when it is
        // set.
        if (Platform.conscryptAvailable && Conscrypt.isConscrypt(sSLSocket)) {
            return true;
        }
        return false;
    }

    @Override // unnamed.SocketAdapterFactory
    public final SslSocketProvider buildSocketAdapter(SSLSocket sSLSocket) {
        return new ConscryptAlpnProvider();
    }
}
