/*
 * Declares how a TLS provider sets up an SSLSocket with a string and a list, reads the socket's
 * selected protocol, and reports availability and support.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SslSocketProvider {
    void configureSocket(SSLSocket socket, String str, List list) throws IOException, NoSuchMethodException;

    String getSelectedProtocol(SSLSocket socket) throws NoSuchMethodException;

    boolean isPlatformAvailable();

    boolean isSupported(SSLSocket socket);
}
