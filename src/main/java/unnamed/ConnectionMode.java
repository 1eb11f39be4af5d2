/*
 * Four connection modes, in order: disabled, waiting, UDP and fallback.
 */
package unnamed;

public enum ConnectionMode {

    DISABLED,

    WAITING,

    UDP,

    FALLBACK
}
