/*
 * Four constants in declaration order, so their ordinals run from 0 to 3.
 */
package unnamed;

public enum ConnectStatus {
    CONNECT,
    LICENSE_REQUIRED,
    MODULE_REQUIRED,
    DECK_UNSUPPORTED
}
