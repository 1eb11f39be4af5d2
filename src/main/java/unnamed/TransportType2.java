/*
 * Two transport choices, WEBRTC and UDP, as plain enum constants.
 */
package unnamed;

public enum TransportType2 {
    WEBRTC,

    UDP,
}
