package unnamed;

/**
 * Outcome of TurnConfig.saveServer.
 */
public enum SaveStatus {
    SAVED,
    INVALID,
    FULL
}
