/*
 * Enumerates four service states: IDLE, STARTING, ACTIVE and STOPPING.
 */
package unnamed;

public enum ServiceState {
    IDLE,
    STARTING,
    ACTIVE,
    STOPPING
}
