package unnamed;

import java.nio.ByteBuffer;

/**
 * Steps through the emoji node trie one code point at a time and reports
 * whether a multi-code-point sequence is still being matched or has ended on
 * an accepted node.
 */
public final class EmojiSequenceTracker {
    public final EmojiNode root;

    public byte state = 1;
    public EmojiNode current;
    public int sequenceLength;
    public int lastCodePoint;
    public EmojiNode emittedNode;

    public EmojiSequenceTracker(EmojiNode root) {
        this.root = root;
        this.current = root;
    }

    /**
     * @return 1 = no sequence matched here (state reset),
     *         2 = sequence started, extended or still pending,
     *         3 = sequence accepted — emittedNode holds its node; the code
     *         point passed in is not part of it
     */
    public final int advance(int codePoint) {
        // lastCodePoint is updated after every branch, so checkPresentation sees the code point
        // fed before this one.
        final EmojiNode child = (EmojiNode) current.children.get(codePoint);
        final int result;

        if (state == 2) {
            if (child != null) {
                current = child;
                sequenceLength++;
                result = 2;
            } else if (codePoint == 65038 /* VS15 */) {
                reset();
                result = 1;
            } else if (codePoint == 65039 /* VS16 */) {
                result = 2;
            } else if (current.entry == null) {
                reset();
                result = 1;
            } else if (sequenceLength == 1) {
                if (checkPresentation()) {
                    emittedNode = current;
                    reset();
                    result = 3;
                } else {
                    reset();
                    result = 1;
                }
            } else {
                emittedNode = current;
                reset();
                result = 3;
            }
        } else if (child != null) {
            // Outside a match, current is the root, so only a root child starts a sequence.
            state = 2;
            current = child;
            sequenceLength = 1;
            result = 2;
        } else {
            reset();
            result = 1;
        }

        lastCodePoint = codePoint;
        return result;
    }

    public final void reset() {
        state = 1;
        current = root;
        sequenceLength = 0;
    }

    /**
     * A single-code-point sequence is accepted when its table has a non-zero
     * value at field 6, or when the previously fed code point was U+FE0F.
     */
    public final boolean checkPresentation() {
        final EmojiTable table = current.entry.table();
        final int offset = table.offset(6);
        // A zero offset yields false for the table check without reading the buffer.
        return (offset != 0 && ((ByteBuffer) table.buffer).get(table.position + offset) != 0)
                || lastCodePoint == 65039;
    }
}
