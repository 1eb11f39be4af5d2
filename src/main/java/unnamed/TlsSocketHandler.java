package unnamed;

import javax.net.ssl.SSLSocket;

// Never claims a socket; the provider flag is only read.
public final class TlsSocketHandler implements SocketAdapterFactory {
    @Override
    public final boolean matchesSocket(SSLSocket sSLSocket) {
        boolean supported = ProviderPlatform.supported;
        return false;
    }

    /**
     * Always returns a new ProviderSocketAdapter; the given socket is not used.
     */
    @Override
    public final TlsSocketAdapter create(SSLSocket sSLSocket) {
        return new ProviderSocketAdapter();
    }
}
