/*
 * Immutable event holding one button number; equality, hash and text form all derive from that
 * number alone, so two instances with the same button are interchangeable as map keys.
 */
package unnamed;

public final class ButtonDownEvent implements ButtonEvent {
    public final int button;

    public ButtonDownEvent(int button) {
        this.button = button;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ButtonDownEvent)) {
            return false;
        }
        ButtonDownEvent other = (ButtonDownEvent) o;
        return button == other.button;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(button);
    }

    @Override
    public final String toString() {
        return "ButtonDown(button=" + button + ")";
    }
}
