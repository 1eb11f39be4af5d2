package unnamed;

/**
 * One event of a desktop-input batch (mouse move, button, wheel, key or text). EventSerializer
 * writes each kind as one JSON object.
 */
public interface ButtonEvent {
}
