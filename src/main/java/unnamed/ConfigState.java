/*
 * Three configuration states: idle, sent, and config received.
 */
package unnamed;

public enum ConfigState {
    IDLE,
    SENT,
    CONFIG_RECEIVED
}
