/*
 * Keeps a listener through a weak reference, so this slot does not keep the listener alive,
 * together with a mutable count and a cleared flag.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakSlot {
    public final WeakReference ref;
    public boolean cleared;
    public int count;

    public WeakSlot(int i, Listener listener) {
        this.ref = new WeakReference(listener);
        this.count = i;
    }
}
