/*
 * Two transport kinds, each with its lowercase label string.
 */
package unnamed;

public enum TransportType {
    WEBRTC("webrtc"),
    UDP("udp");

    public final String label;

    private TransportType(final String label) {
        this.label = label;
    }
}
