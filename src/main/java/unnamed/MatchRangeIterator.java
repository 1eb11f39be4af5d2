/*
 * Iterates over the ranges of input that lie between successive matches found by Matcher2.finder,
 * ending with the tail after the last match. nextState caches one lookahead so that hasNext and
 * next share a single computeNext call. limit marks where the next range starts, and searchPos
 * marks where the finder resumes. A positive matcher.limit caps how many ranges are produced.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MatchRangeIterator implements Iterator {

    /**
     * Counts computeNext calls that passed the searchPos check, and is compared against
     * matcher.limit.
     */
    public int matchCount;

    public int searchPos;

    /**
     * -1 means not yet computed, 0 means exhausted and 1 means range holds the next value.
     */
    public int nextState = -1;

    public IntRange2 range;

    public int limit;

    public final Matcher2 matcher;

    public MatchRangeIterator(Matcher2 matcher2) {
        this.matcher = matcher2;
        searchPos = limit = ActivityUtils.rangeOf(0, 0, matcher2.input.length());
    }

    public final void computeNext() {
        Matcher2 matcher2 = matcher;
        CharSequence charSequence = matcher2.input;
        // A negative searchPos marks that the tail range has already been produced, so iteration
        // ends.
        if (searchPos < 0) {
            nextState = 0;
            range = null;
            return;
        }
        int i = matcher2.limit;
        // With matcher.limit = 2, the first call makes matchCount 1 and searches. The second call
        // makes it 2 and emits the tail, so at most two ranges come out.
        if ((i > 0 && ++matchCount >= i) || searchPos > charSequence.length()) {
            IntRange2 intRange2 = IntRange2.EMPTY;
            // Tail range from limit to the last index of input. It is also used when no further
            // match exists.
            range = new IntRange2(limit, charSequence.length() - 1, 1);
            searchPos = -1;
        } else {
            Pair find = (Pair) matcher2.finder.find(charSequence, searchPos);
            if (find == null) {
                IntRange2 intRange22 = IntRange2.EMPTY;
                range = new IntRange2(limit, charSequence.length() - 1, 1);
                searchPos = -1;
            } else {
                // The pair is the match start followed by its length.
                int previous = ((Number) find.first).intValue();
                int length = ((Number) find.second).intValue();
                // Range between the previous match end and this match's start. For input "a,b"
                // with "," found at 1 and limit 0, it is built from 0 and 1, and limit then moves
                // to 2.
                range = ActivityUtils.rangeUntil(limit, previous);
                int i2 = previous + length;
                limit = i2;
                // An empty match advances searchPos by one so the next find cannot return the same
                // spot forever. For example, a zero-length match at 3 sets limit 3 and searchPos
                // 4.
                searchPos = i2 + (length != 0 ? 0 : 1);
            }
        }

        nextState = 1;
    }

    @Override
    public final boolean hasNext() {
        if (nextState == -1) {
            computeNext();
        }
        return nextState == 1;
    }

    @Override
    public final Object next() {
        if (nextState == -1) {
            computeNext();
        }
        // Clearing range and resetting nextState to -1 makes the following hasNext or next compute
        // a fresh range.
        if (nextState != 0) {
            IntRange2 intRange2 = range;

            range = null;
            nextState = -1;
            return intRange2;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
