/*
 * Holds a copy-on-write observer set and one volatile listener reference.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ObserverHub {
    public final CopyOnWriteArraySet observers = new CopyOnWriteArraySet();
    public volatile FragmentManagerImpl listener;
}
