/*
 * Node of a concurrent doubly linked list. Its next and prev links are volatile fields, read and
 * swapped through Unsafe at offsets computed once when the class loads. getNext reports the CLOSED
 * marker as null, the end of the list. remove splices the nearest live neighbours together with a
 * compare-and-swap on the successor's prev link, and restarts while a neighbour turns out to be
 * removed. Subclasses decide through isRemoved which nodes count as removed.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class LinkedNode {
    public static final int flags;
    public static final long nextOffset;
    public static final long prevOffset;
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    public LinkedNode(ChannelSegment prev) {
        this._prev$volatile = prev;
    }

    public abstract boolean isRemoved();

    // Unlinks this node by pointing its nearest live neighbours at each other, retrying while they change.
    public final void remove() {
        // The tail, whose next is null or CLOSED, is never unlinked.
        if (this.getNext() == null) {
            return;
        }
        retry: while (true) {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = LinkedNode.prevOffset;
            LinkedNode prev;
            // Walks back past removed nodes to the nearest live one, or to null at the head.
            for (prev = (LinkedNode) unsafe.getObjectVolatile(this, offset); prev != null && prev.isRemoved(); prev = (LinkedNode) UnsafeAccess.UNSAFE.getObjectVolatile(prev,
                    offset)) {}
            LinkedNode next = this.getNext();
            while (true) {
                LinkedNode candidate = next;
                // Removed successors are skipped, except the last node, which is used even if it
                // is removed.
                if (candidate.isRemoved()) {
                    next = candidate.getNext();
                    if (next != null) {
                        continue;
                    }
                }
                while (true) {
                    Object current = UnsafeAccess.UNSAFE.getObjectVolatile(candidate, offset);
                    // A successor that has no prev keeps none rather than gaining one.
                    LinkedNode replacement = (LinkedNode) current == null ? null : prev;
                    Unsafe casUnsafe;
                    do {
                        casUnsafe = UnsafeAccess.UNSAFE;
                        if (casUnsafe.compareAndSwapObject(candidate, LinkedNode.prevOffset, current, replacement)) {
                            if (prev != null) {
                                casUnsafe.putObjectVolatile(prev, LinkedNode.nextOffset, candidate);
                            }
                            // A neighbour removed meanwhile may now be linked in, so the whole
                            // walk restarts.
                            if (candidate.isRemoved() && candidate.getNext() != null || prev != null && prev.isRemoved()) {
                                continue retry;
                            }
                            return;
                        }
                    } while (casUnsafe.getObjectVolatile(candidate, offset) == current);
                }
            }
        }
    }

    public final LinkedNode getNext() {
        Object next = UnsafeAccess.UNSAFE.getObjectVolatile(this, nextOffset);
        if (next == Collections2.CLOSED) {
            return null;
        }
        return (LinkedNode) next;
    }

    /**
     * With prev null, remove treats this node as the head.
     */
    public final void clearPrev() {
        UnsafeAccess.UNSAFE.putObjectVolatile(this, prevOffset, null);
    }

    static {
        try {
            flags = 0;
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            nextOffset = unsafe.objectFieldOffset(LinkedNode.class.getDeclaredField("_next$volatile"));
            prevOffset = unsafe.objectFieldOffset(LinkedNode.class.getDeclaredField("_prev$volatile"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws any Throwable unchecked; the cast to T is erased at run time.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
