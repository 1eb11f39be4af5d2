package unnamed;

/**
 * State of a soft modifier key of the key strip. The order is the one VirtualKeyboard draws by:
 * OFF plain, ONCE held for the next key, LOCKED held until tapped again.
 */
public enum ModifierState {
    OFF,
    ONCE,
    LOCKED;
}
