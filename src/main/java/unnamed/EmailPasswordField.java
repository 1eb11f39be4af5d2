/*
 * Value pair of a container layout and its text input, with equality, hashing and text built from
 * both.
 */
package unnamed;

import android.widget.EditText;
import android.widget.FrameLayout;

public final class EmailPasswordField {
    public final FrameLayout container;
    public final EditText input;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmailPasswordField)) {
            return false;
        }
        EmailPasswordField emailPasswordField = (EmailPasswordField) obj;
        // Both fields must be non-null, or equals and hashCode throw NullPointerException.
        return this.container.equals(emailPasswordField.container) && this.input.equals(emailPasswordField.input);
    }

    public final int hashCode() {
        // Combines as 31 times the container hash plus the input hash.
        return this.input.hashCode() + (this.container.hashCode() * 31);
    }

    public final String toString() {
        return "EmailPasswordField(container=" + this.container + ", input=" + this.input + ")";
    }

    public EmailPasswordField(FrameLayout frameLayout, EditText editText) {
        this.container = frameLayout;
        this.input = editText;
    }
}
