/*
 * Weakly holds a Request2; key is held strongly and stays readable after collection.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakKeyReference extends WeakReference<Request2> {
    public final Object key;

    public WeakKeyReference(Request2 request, Object key) {
        super(request);
        this.key = key;
    }
}
