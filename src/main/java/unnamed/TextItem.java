/*
 * A value type for Action that wraps one string. Equality and the hash code depend only on that
 * string.
 */
package unnamed;

public final class TextItem implements Action {
    public final String text;

    public TextItem(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true at once, and otherwise the text is compared.
        if (this != obj) {
            if (!(obj instanceof TextItem)) {
                return false;
            }
            if (!this.text.equals(((TextItem) obj).text)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public final String toString() {
        return HashUtils.concat("Text(text=", this.text, ")");
    }
}
