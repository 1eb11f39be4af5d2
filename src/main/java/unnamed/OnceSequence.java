/*
 * Lets an ItemList be iterated once. The first iterator call atomically takes the source, so
 * concurrent callers cannot both get it; later calls log and return null.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements Sequence {
    public final AtomicReference sourceRef;

    public OnceSequence(ItemList itemList) {
        this.sourceRef = new AtomicReference(itemList);
    }

    @Override
    public final Iterator iterator() {
        Sequence sequence = (Sequence) this.sourceRef.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        Logger.log("This sequence can be consumed only once.");
        return null;
    }
}
