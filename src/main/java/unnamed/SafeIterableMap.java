/*
 * Map whose entries form a linked list running from head to tail, with a count kept in size. Each
 * iterator handed out is recorded as a weak key in iterators, so the map does not keep it alive
 * after callers drop it. equals, hashCode and toString all walk the entries through iterator(), so
 * each of those calls records one more iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap implements Iterable {
    public ListNode head;
    public ListNode tail;
    public final WeakHashMap iterators = new WeakHashMap();
    /**
     * equals compares this first, so maps of different sizes are rejected without walking either
     * list.
     */
    public int size = 0;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) obj;
        if (this.size != safeIterableMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = safeIterableMap.iterator();
        ForwardIterator forwardIterator;
        while (true) {
            forwardIterator = (ForwardIterator) it;
            if (!forwardIterator.hasNext() || !((ForwardIterator) it2).hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) forwardIterator.next();
            Object next = ((ForwardIterator) it2).next();
            // Entries are compared pairwise in list order, so two maps holding the same pairs in a
            // different order are unequal.
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        // True only when both walks run out together.
        return !forwardIterator.hasNext() && !((ForwardIterator) it2).hasNext();
    }

    @Override
    public final int hashCode() {
        Iterator it = iterator();
        int i = 0;
        while (true) {
            ForwardIterator forwardIterator = (ForwardIterator) it;
            if (!forwardIterator.hasNext()) {
                return i;
            }
            // A sum of entry hashes, so the result does not depend on order, and int overflow
            // simply wraps.
            i += ((Map.Entry) forwardIterator.next()).hashCode();
        }
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        ForwardIterator forwardIterator = new ForwardIterator(this.head, this.tail, (byte) 0);
        // FALSE is just a placeholder value; the entry goes away once the iterator is no longer
        // reachable.
        this.iterators.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    @Override
    public final String toString() {
        // Separators go only between entries, so an empty map renders as "[]".
        StringBuilder sb = new StringBuilder("[");
        Iterator it = iterator();
        while (true) {
            ForwardIterator forwardIterator = (ForwardIterator) it;
            if (forwardIterator.hasNext()) {
                sb.append(((Map.Entry) forwardIterator.next()).toString());
                if (forwardIterator.hasNext()) {
                    sb.append(", ");
                }
            } else {
                sb.append("]");
                return sb.toString();
            }
        }
    }
}
