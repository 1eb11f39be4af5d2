/*
 * Lazy sequence that limits its source to count elements. The count is validated at construction,
 * and each iterator call returns a new LimitedIterator over this sequence.
 */
package unnamed;

import java.util.Iterator;

public final class LimitedSequence implements LazySequence {

    public final LazySequence source;
    public final int count;

    public LimitedSequence(LazySequence sequence, int i) {
        this.source = sequence;
        this.count = i;
        // Zero is allowed. A negative count such as -1 throws with "count must be non-negative,
        // but was -1.".
        if (i < 0) {
            StringBuilder sb = new StringBuilder("count must be non-negative, but was ");
            sb.append(i);
            sb.append(".");
            throw new IllegalArgumentException(sb.toString().toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new LimitedIterator(this);
    }
}
