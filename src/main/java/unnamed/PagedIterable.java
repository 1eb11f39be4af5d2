/*
 * Iterable over a Matcher2. Each iterator() call builds a new MatchRangeIterator on the same
 * source.
 */
package unnamed;

import java.util.Iterator;

public final class PagedIterable implements Iterable {
    public final Matcher2 source;

    public PagedIterable(Matcher2 matcher2) {
        this.source = matcher2;
    }

    @Override
    public final Iterator iterator() {
        return new MatchRangeIterator(this.source);
    }
}
