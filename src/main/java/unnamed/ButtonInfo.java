package unnamed;

/**
 * A key of the key strip: code is the DOM key code name sent to the host, label the text on the
 * key, description its accessibility text (the label when null) and hold whether it repeats while
 * held instead of firing once per tap.
 */
public final class ButtonInfo {
    public final String code;
    public final String label;
    public final String description;
    public final boolean hold;

    public ButtonInfo(String code, String label, String description, boolean hold) {
        this.code = code;
        this.label = label;
        this.description = description;
        this.hold = hold;
    }
}
