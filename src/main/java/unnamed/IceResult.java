package unnamed;

/**
 * Outcome of a TURN server probe: a relay candidate came (OK), the server asked for other
 * credentials (AUTH) or nothing usable came back (NO_RESPONSE). The result view switches on this
 * order.
 */
public enum IceResult {
    OK,
    AUTH,
    NO_RESPONSE
}
