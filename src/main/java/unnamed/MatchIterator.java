/*
 * Splits a DelimitedSequence's text into the index ranges between matches of its finder, ending
 * with the stretch after the last match. hasNext and next share a lazily computed lookahead: state
 * -1 means not yet computed, 1 means currentRange is ready, and 0 means finished. A positive limit
 * caps the output at limit ranges, the last of which holds the rest of the text.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MatchIterator implements Iterator {

    public final DelimitedSequence input;
    public int state;
    public int matchCount;
    public IndexRange currentRange;
    public int searchEnd;
    public int searchPos;

    public MatchIterator(DelimitedSequence input) {
        this.input = input;
        this.state = -1;
        // Both positions start at 0, clamped to the text length.
        this.searchPos = this.searchEnd = ColorResources.clamp(0, 0, input.text.length());
    }

    public final void advance() {
        DelimitedSequence input = this.input;
        CharSequence input2 = input.text;
        int i = this.searchPos;
        // A searchPos of -1 means the final range has already been produced.
        if (i < 0) {
            this.state = 0;
            this.currentRange = null;
            return;
        }
        int i2 = input.limit;
        // past the limit or the end: the rest of the input is the last range
        if (i2 > 0 && ++this.matchCount >= i2 || i > input2.length()) {
            this.currentRange = new IndexRange(this.searchEnd, input2.length() - 1, 1);
            this.searchPos = -1;
        } else {
            // find yields the match start and length; the range before the match is returned, and
            // searching resumes after the match.
            FloatPair groupsOffsets = (FloatPair) input.finder.find(input2, this.searchPos);
            if (groupsOffsets == null) {
                this.currentRange = new IndexRange(this.searchEnd, input2.length() - 1, 1);
                this.searchPos = -1;
            } else {
                int intValue = ((Number) groupsOffsets.first).intValue();
                int intValue2 = ((Number) groupsOffsets.second).intValue();
                this.currentRange = ColorResources.rangeUntil(this.searchEnd, intValue);
                int i3 = intValue + intValue2;
                this.searchEnd = i3;
                // An empty match moves one extra character forward, so the same position is not
                // matched again forever.
                this.searchPos = i3 + (intValue2 == 0 ? 1 : 0);
            }
        }
        this.state = 1;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            advance();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            advance();
        }
        if (this.state != 0) {
            IndexRange range = this.currentRange;
            range.getClass();
            this.currentRange = null;
            // Resetting state to -1 makes the next call compute the following range.
            this.state = -1;
            return range;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
