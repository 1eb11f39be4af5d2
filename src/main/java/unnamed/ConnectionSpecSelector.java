/*
 * Picks the first connection spec, from nextIndex onward, that is compatible with an SSL socket,
 * and applies it to that socket. Each configure call resumes where the last one stopped, and
 * hasFallbackSpec records whether a later compatible spec remains. The socket gets the spec's
 * protocols and cipher suites intersected with those it has enabled. TLS_FALLBACK_SCSV is added
 * last when isFallback is set and the socket supports it.
 */
package unnamed;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpecSelector {
   /**
    * Where the next configure call starts its search; configure only moves it forward, to one past
    * the chosen spec.
    */
   public int nextIndex;
   public boolean hasFallbackSpec;
   /**
    * Only read here; when true and the socket supports it, the fallback SCSV is added to the
    * enabled suites.
    */
   public boolean isFallback;
   public final List connectionSpecs;

   public ConnectionSpecSelector(List connectionSpecs) {
      this.connectionSpecs = connectionSpecs;
   }

   public final ConnectionSpec configure(SSLSocket sslSocket) throws UnknownServiceException {
      ConnectionSpec spec = null;
      List specs = this.connectionSpecs;
      int index = this.nextIndex;

      int size;
      ConnectionSpec candidate;
      // Example: with specs [A, B, C], nextIndex 0 and only B compatible, B is chosen and
      // nextIndex becomes 2.
      for (size = specs.size(); index < size; ++index) {
         candidate = (ConnectionSpec) specs.get(index);
         if (candidate.isCompatible(sslSocket)) {
            spec = candidate;
            this.nextIndex = index + 1;
            break;
         }
      }

      // No compatible spec remains, so nextIndex is left unchanged and the error lists every spec
      // and the socket's enabled protocols.
      if (spec == null) {
         boolean fallback = this.isFallback;
         String modes = String.valueOf(specs);
         String[] enabledProtocols = sslSocket.getEnabledProtocols();
         String supportedProtocols = Arrays.toString(enabledProtocols);
         throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + fallback + ", modes=" + modes + ", supported protocols=" + supportedProtocols);
      } else {
         // Another compatible spec remains for a later retry.
         boolean fallbackPossible = false;
         for (index = this.nextIndex; index < size; ++index) {
            if (((ConnectionSpec) specs.get(index)).isCompatible(sslSocket)) {
               fallbackPossible = true;
               break;
            }
         }

         this.hasFallbackSpec = fallbackPossible;
         boolean fallback = this.isFallback;
         String[] tlsVersions = spec.tlsVersionsAsString;
         String[] cipherSuites = spec.cipherSuitesAsString;
         String[] cipherSuitesIntersection;
         // A null list in the spec means no restriction, so the socket's enabled values are kept;
         // the same rule applies to TLS versions below.
         if (cipherSuites != null) {
            String[] enabledCipherSuites = sslSocket.getEnabledCipherSuites();
            cipherSuitesIntersection = TlsUtil.intersect(enabledCipherSuites, cipherSuites, CipherComparatorHolder.ORDER_BY_NAME);
         } else {
            cipherSuitesIntersection = sslSocket.getEnabledCipherSuites();
         }

         String[] tlsVersionsIntersection;
         if (tlsVersions != null) {
            String[] enabledProtocols = sslSocket.getEnabledProtocols();
            tlsVersionsIntersection = TlsUtil.intersect(enabledProtocols, tlsVersions, ProtocolComparator.INSTANCE);
         } else {
            tlsVersionsIntersection = sslSocket.getEnabledProtocols();
         }

         String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
         CipherSuiteComparator comparator = CipherComparatorHolder.ORDER_BY_NAME;
         byte[] emptyBytes = TlsUtil.EMPTY_BYTE_ARRAY;
         int fallbackScsvIndex = -1;
         // Searches the supported suites, not the enabled ones, by name; -1 means the socket
         // cannot send the SCSV.
         for (int i = 0; i < supportedCipherSuites.length; i++) {
            if (comparator.compare(supportedCipherSuites[i], "TLS_FALLBACK_SCSV") == 0) {
               fallbackScsvIndex = i;
               break;
            }
         }

         if (fallback && fallbackScsvIndex != -1) {
            String fallbackScsv = supportedCipherSuites[fallbackScsvIndex];
            // Copied one element longer so the SCSV goes last, after the negotiated suites.
            cipherSuitesIntersection = Arrays.copyOf(cipherSuitesIntersection, cipherSuitesIntersection.length + 1);
            cipherSuitesIntersection[cipherSuitesIntersection.length - 1] = fallbackScsv;
         }

         // The built spec is used only to set the socket; the chosen spec from the list is what
         // the caller gets back.
         ConnectionSpecBuilder builder = new ConnectionSpecBuilder();
         builder.tls = spec.isTls;
         builder.cipherSuites = cipherSuites;
         builder.tlsVersions = tlsVersions;
         builder.supportsTlsExtensions = spec.supportsTlsExtensions;
         builder.cipherSuites(Arrays.copyOf(cipherSuitesIntersection, cipherSuitesIntersection.length));
         builder.tlsVersions(Arrays.copyOf(tlsVersionsIntersection, tlsVersionsIntersection.length));
         ConnectionSpec specToApply = builder.build();
         // A null list leaves the socket's current setting as it is.
         if (specToApply.tlsVersions() != null) {
            sslSocket.setEnabledProtocols(specToApply.tlsVersionsAsString);
         }

         if (specToApply.cipherSuites() != null) {
            sslSocket.setEnabledCipherSuites(specToApply.cipherSuitesAsString);
         }

         return spec;
      }
   }
}
