/*
 * Value holder for one text string; equality, hashing and the "Text(text=...)" form are all based
 * on that string.
 */
package unnamed;

public final class TextContent implements ButtonEvent {
    public final String text;

    public TextContent(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextContent)) {
            return false;
        }
        // text must not be null, because equals and hashCode both call methods on it.
        return this.text.equals(((TextContent) other).text);
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "Text(text=" + this.text + ")";
    }
}
