/*
 * Connects Bouncy Castle JSSE sockets to the SslSocketProvider interface. It reads the negotiated
 * ALPN protocol from a socket, reports availability from FeatureFlags.enabled, and can write an
 * application-protocol list into a socket's parameters. Both socket methods cast the given
 * SSLSocket to BCSSLSocket, so callers must pass Bouncy Castle sockets or get a
 * ClassCastException.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BcAlpnHandler implements SslSocketProvider {

  public static final BcAlpnHandlerCompanion COMPANION = new BcAlpnHandlerCompanion();

  /** Bouncy Castle reports the negotiated ALPN protocol; an empty result means none. */
  @Override
  public final String getSelectedProtocol(SSLSocket socket) {
    String applicationProtocol = ((BCSSLSocket) socket).getApplicationProtocol();
    // Null and the empty string both become null, so callers see a single "no protocol" value.
    boolean isEmpty = applicationProtocol == null || applicationProtocol.equals("");

    return isEmpty ? null : applicationProtocol;
  }

  @Override
  public final boolean isSupported(SSLSocket socket) {
    return false;
  }

  @Override
  public final boolean isPlatformAvailable() {
    return FeatureFlags.enabled;
  }

  @Override
  public final void configureSocket(SSLSocket socket, String protocolName, List protocols) {
    if (!isSupported(socket)) return;

    BCSSLSocket bcSocket = (BCSSLSocket) socket;
    BCSSLParameters parameters = bcSocket.getParameters();

    Defaults defaults = Defaults.INSTANCE;
    List filtered = ListUtils.filterNotNull(protocols);

    // toArray with a zero-length array allocates one sized to the list, e.g. three protocols give
    // a three-element String[].
    String[] protocolsArray = (String[]) filtered.toArray(new String[0]);
    parameters.setApplicationProtocols(protocolsArray);

    bcSocket.setParameters(parameters);
  }
}
