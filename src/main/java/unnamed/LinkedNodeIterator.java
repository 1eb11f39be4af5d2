/*
 * Walks a chain of ListEntry nodes from next through end, both included, following next links for
 * direction 0 and prev links otherwise. onRemoved keeps the iterator valid when a node leaves the
 * chain mid-walk. Example: with A, B, C linked, next at A and end at C, it yields A, B and C, and
 * then hasNext is false.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedNodeIterator extends NodeIteratorBase implements Iterator {

    public final byte direction;
    public ListEntry end;
    public ListEntry next;

    public LinkedNodeIterator(ListEntry forwardEntry, ListEntry terminateEntry, byte b) {
        this.direction = b;
        this.end = terminateEntry;
        this.next = forwardEntry;
    }

    /**
     * Must run while the removed entry still has its links, since it reads them. If the entry is
     * both next and end, iteration stops. A removed end moves one step back toward the start. A
     * removed next advances, or becomes null when it was the last node.
     */
    @Override
    public final void onRemoved(ListEntry entry) {
        ListEntry end = this.end;
        if (end == entry && entry == this.next) {
            end = null;
            this.next = null;
            this.end = null;
        }
        if (end == entry) {
            switch (direction) {
                case 0:
                    end = end.prev;
                    break;
                default:
                    end = end.next;
                    break;
            }
            this.end = end;
        }
        ListEntry nextEntry = this.next;
        ListEntry listEntry = null;
        if (nextEntry == entry) {
            if (nextEntry != end && end != null) {
                listEntry = nextNode(nextEntry);
            }
            this.next = listEntry;
        }
    }

    public final ListEntry nextNode(ListEntry listEntry) {
        switch (direction) {
            case 0:
                return listEntry.next;
            default:
                return listEntry.prev;
        }
    }

    @Override
    public final boolean hasNext() {
        return this.next != null;
    }

    /**
     * Returns the current node and advances, unless that node was end, in which case hasNext
     * becomes false.
     */
    @Override
    public final Object next() {
        ListEntry listEntry = this.next;
        ListEntry end = this.end;
        ListEntry next = null;
        if (listEntry != end && end != null) {
            next = nextNode(listEntry);
        }
        this.next = next;
        return listEntry;
    }
}
