/*
 * Four registration states, with registering and unregistering between idle and registered.
 */
package unnamed;

public enum RegistrationState {
    IDLE,
    REGISTERING,
    REGISTERED,
    UNREGISTERING
}
