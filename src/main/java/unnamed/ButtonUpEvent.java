/*
 * Immutable button-release event that carries only the button number; equality and hash both
 * depend on that number alone, so equal events behave consistently as keys in hash-based
 * collections.
 */
package unnamed;

public final class ButtonUpEvent implements ButtonEvent {
    public final int button;

    public ButtonUpEvent(int button) {
        this.button = button;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ButtonUpEvent)) {
            return false;
        }
        return this.button == ((ButtonUpEvent) other).button;
    }

    public final int hashCode() {
        return Integer.hashCode(this.button);
    }

    public final String toString() {
        return "ButtonUp(button=" + this.button + ")";
    }
}
