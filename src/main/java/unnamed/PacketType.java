package unnamed;

/**
 * The path a native video frame came in on: the peer's native-video DataChannel, or the session's
 * own UDP path.
 */
public enum PacketType {
    DATA_CHANNEL,
    UDP
}
