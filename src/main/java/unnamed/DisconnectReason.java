package unnamed;

/** Why the deck's connection to the host ended (DeckActivity.onConnectionError). */
public enum DisconnectReason {
    /** The host closed the connection before it sent its config. */
    PRE_CONFIG_EOF,
    /** The host closed a running deck's connection. */
    CONNECTED_EOF,
    BUSY,
    USAGE_REVOKED
}
