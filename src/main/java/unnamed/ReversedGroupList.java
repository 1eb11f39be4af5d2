/*
 * Read-only list whose byte kind picks its source. Kind 0 wraps a match result: size and get
 * expose group 0 and each capture group, and lookups match only strings. Any other kind wraps an
 * ArrayList and serves it in reverse with a bounds check, and only kind 1 supplies its own
 * IndexedListIterator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public final class ReversedGroupList extends ListBase {
    public final byte kind;
    /**
     * A match result for kind 0, an ArrayList for any other kind.
     */
    public final Object source;

    public ReversedGroupList(Object obj, byte b) {
        super(0);
        this.kind = b;
        this.source = obj;
    }

    @Override
    public final int size2() {
        byte b = this.kind;
        Object obj = this.source;
        switch (b) {
            case 0:
                // Group 0 is counted too, so a pattern with two groups gives size 3.
                return ((MatchResult) obj).matchResult.groupCount() + 1;
            default:
                return ((ArrayList) obj).size();
        }
    }

    @Override
    public final boolean contains(Object obj) {
        byte b = this.kind;
        switch (b) {
            case 0:
                // Non-strings cannot be groups, so they are rejected without a search.
                if (!(obj instanceof String)) {
                    return false;
                }
                return super.contains((String) obj);
            default:
                return super.contains(obj);
        }
    }

    @Override
    public final Object get(int i) {
        byte b = this.kind;
        Object obj = this.source;
        switch (b) {
            case 0:
                String group = ((MatchResult) obj).matchResult.group(i);
                // A group that took part in no match comes back as an empty string, never null.
                return group == null ? "" : group;
            default:
                ArrayList arrayList = (ArrayList) obj;
                if (i < 0 || i > size() - 1) {
                    throw new IndexOutOfBoundsException("Element index " + i + " must be in range [" + new IntRange2(0, size() - 1, 1) + "].");
                }
                // Index i maps to size-1-i: with four elements, 0 reads the last and 3 reads the
                // first.
                return arrayList.get((size() - 1) - i);
        }
    }

    @Override
    public final int indexOf(Object obj) {
        byte b = this.kind;
        switch (b) {
            case 0:
                if (!(obj instanceof String)) {
                    return -1;
                }
                return super.indexOf((String) obj);
            default:
                return super.indexOf(obj);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 1:
                return new IndexedListIterator(this, 0);
            default:
                return super.iterator();
        }
    }

    @Override
    public final int lastIndexOf(Object obj) {
        byte b = this.kind;
        switch (b) {
            case 0:
                if (!(obj instanceof String)) {
                    return -1;
                }
                return super.lastIndexOf((String) obj);
            default:
                return super.lastIndexOf(obj);
        }
    }

    @Override
    public final ListIterator listIterator() {
        switch (this.kind) {
            case 1:
                return new IndexedListIterator(this, 0);
            default:
                return super.listIterator();
        }
    }

    @Override
    public final ListIterator listIterator(int i) {
        switch (this.kind) {
            case 1:
                return new IndexedListIterator(this, i);
            default:
                return super.listIterator(i);
        }
    }
}
