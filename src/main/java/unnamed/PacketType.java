package unnamed;

/**
 * The path a packet takes to or from the host: native UDP, a WebRTC data channel, or the control
 * connection's signaling.
 */
public enum PacketType {
    UDP,
    DATA_CHANNEL,
    SIGNALING
}
