package unnamed;

/**
 * Why a TURN URL is rejected (TurnConfig.classifyUrl), in the order the checks run; reordering
 * the constants changes their ordinals.
 */
public enum TurnUrlError {
    EMPTY, SCHEME, HOST, PORT, TRANSPORT
}
