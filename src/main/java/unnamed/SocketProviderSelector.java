/*
 * An SslSocketProvider that creates its real provider lazily from the factory the first time a
 * socket the factory matches is seen, then reuses that single delegate for later sockets. Protocol
 * lookup and socket configuration go through getDelegate and return null or do nothing while no
 * delegate exists.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class SocketProviderSelector implements SslSocketProvider {
    public SslSocketProvider delegate;
    public final SocketAdapterFactory factory;

    public SocketProviderSelector(SocketAdapterFactory socketAdapterFactory) {
        this.factory = socketAdapterFactory;
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) throws NoSuchMethodException {
        SslSocketProvider provider = getDelegate(socket);
        if (provider != null) {
            return provider.getSelectedProtocol(socket);
        }
        return null;
    }

    @Override
    public final boolean isSupported(SSLSocket socket) {
        return this.factory.matchesSocket(socket);
    }

    @Override
    public final boolean isPlatformAvailable() {
        return true;
    }

    @Override
    public final void configureSocket(SSLSocket socket, String hostname, List protocols) throws IOException, NoSuchMethodException {
        SslSocketProvider provider = getDelegate(socket);
        if (provider != null) {
            provider.configureSocket(socket, hostname, protocols);
        }
    }

    /**
     * Synchronized so two threads calling it first cannot both create a delegate; once set, the
     * delegate is returned even for a socket the factory would not match.
     */
    public final synchronized SslSocketProvider getDelegate(SSLSocket socket) throws NoSuchMethodException {
        if (this.delegate == null && this.factory.matchesSocket(socket)) {
            this.delegate = this.factory.createDelegate(socket);
        }
        return this.delegate;
    }
}
