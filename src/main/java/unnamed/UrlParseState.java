package unnamed;

/**
 * Stages of URL parsing; reordering the constants changes their ordinals.
 */
public enum UrlParseState {
    EMPTY, SCHEME, HOST, PORT, TRANSPORT
}
