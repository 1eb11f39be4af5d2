/*
 * An iterator with two modes chosen by the constructor. One wraps an ElementSource's iterator and
 * passes each element through the sequence's transform. The other walks a view tree depth-first in
 * pre-order, starting from the iterator it is given. In tree mode, source is a stack of
 * parent-level iterators and iterator is the level being read. next returns a view and then moves
 * iterator to where the following view lives, so hasNext only needs to check the current level.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TreeWalkIterator implements Iterator {
    public final byte kind;
    public final Object source;
    /**
     * The level currently read; in tree mode it changes as next descends and climbs.
     */
    public Iterator iterator;

    public TreeWalkIterator(Iterator it) {
        this.kind = 1;
        it.getClass();
        this.source = new ArrayList<>();
        this.iterator = it;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0:
                return iterator.hasNext();
            default:
                return iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0:
                Object element = iterator.next();
                return ((FunctionDispatcher) ((MappedSequence) source).transform).apply(element);
            default:
                Object value = iterator.next();
                Object obj = source;
                View view = (View) value;
                view.getClass();
                ViewGroup viewGroup;
                if (view instanceof ViewGroup) {
                    viewGroup = (ViewGroup) view;
                } else {
                    viewGroup = null;
                }
                Iterator childIterator = null;
                if (viewGroup != null) {
                    childIterator = new ArrayIterator(viewGroup, (byte) 2);
                }
                ArrayList arrayList = (ArrayList) obj;
                // Only a group with at least one child is descended into; an empty group is
                // returned like a leaf. For A with children B, which holds C, and D, next yields
                // A, B, C, D.
                if (childIterator != null && childIterator.hasNext()) {
                    // descend into the children, remembering where to resume
                    arrayList.add(iterator);
                    iterator = childIterator;
                } else {
                    // climb back up past exhausted levels
                    while (!iterator.hasNext() && !arrayList.isEmpty()) {
                        if (arrayList.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        iterator = (Iterator) arrayList.get(arrayList.size() - 1);
                        if (arrayList.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        arrayList.remove(arrayList.size() - 1);
                    }
                }
                return value;
        }
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public TreeWalkIterator(MappedSequence sequence) {
        kind = 0;
        source = sequence;
        iterator = ((ElementSource) sequence.source).iterator();
    }
}
