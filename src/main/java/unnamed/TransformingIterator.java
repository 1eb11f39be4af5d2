/*
 * An Iterator with two modes picked by the constructor. Mode 0 goes through a TransformSource's
 * ItemList and returns each element after passing it through the source's ActionHandler, so each
 * conversion happens inside next. Mode 1 returns every View reachable from the given iterator,
 * depth-first with each parent before its children. It keeps a stack of parent iterators that are
 * not yet finished. Both modes are read-only, and remove always throws.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TransformingIterator implements Iterator {

    public final byte mode;
    /**
     * Mode 0 holds the TransformSource. Mode 1 holds the ArrayList used as a stack of parent
     * iterators.
     */
    public final Object source;

    /**
     * The iterator being read right now. In mode 1 it switches to a child iterator when descending
     * into a group, and back to a parent when a level runs out.
     */
    public Iterator iterator;

    public TransformingIterator(TransformSource transformSource) {
        this.mode = 0;
        this.source = transformSource;
        this.iterator = ((ItemList) transformSource.items).iterator();
    }

    public TransformingIterator(Iterator iterator) {
        this.mode = 1;
        iterator.getClass();
        this.source = new ArrayList();
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        switch (this.mode) {
            case 0:
                return this.iterator.hasNext();
            default:
                return this.iterator.hasNext();
        }
    }

    @Override
    public Object next() {
        switch (this.mode) {
            case 0:
                // The transform is applied to one element per next call, so nothing is converted
                // ahead of time.
                return ((ActionHandler) ((TransformSource) this.source).transform).invoke(this.iterator.next());
            default:
                // Depth-first walk over a view tree; the list holds the parent iterators.
                Object next = this.iterator.next();
                ArrayList arrayList = (ArrayList) this.source;
                View view = (View) next;
                view.getClass();
                ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
                // Only a ViewGroup with at least one child makes the walk go deeper; other views
                // are leaves.
                Iterator it = viewGroup != null ? new ChildIterator(viewGroup, (byte) 3) : null;
                if (it == null || !it.hasNext()) {
                    // When a level runs out, parent iterators are popped until one has more
                    // elements or the stack is empty. For example, after the last leaf inside two
                    // nested groups, this can pop twice.
                    while (!this.iterator.hasNext() && !arrayList.isEmpty()) {
                        if (arrayList.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        this.iterator = (Iterator) arrayList.get(arrayList.size() - 1);
                        if (arrayList.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        arrayList.remove(arrayList.size() - 1);
                    }
                } else {
                    // The parent iterator is pushed before descending, so its remaining siblings
                    // come after the whole subtree. For roots [A, B], where A contains C, the
                    // order is A, C, B.
                    arrayList.add(this.iterator);
                    this.iterator = it;
                }
                return next;
        }
    }

    @Override
    public void remove() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
