package unnamed;

/**
 * Whether the camera view's video runs over the native UDP path: its mode (DISABLED, WAITING, UDP,
 * FALLBACK) and whether the path is active.
 */
public final class ConnectionPolicy {
    public volatile ConnectionMode mode = ConnectionMode.DISABLED;
    public volatile boolean active;
}
