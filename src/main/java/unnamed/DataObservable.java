/*
 * Observable that broadcasts list changes to every registered DataObserver: whole-set changes,
 * single inserts, removals and moves.
 */
package unnamed;

import android.database.Observable;

public final class DataObservable extends Observable {
    /**
     * True while at least one observer is registered.
     */
    public final boolean isObserved() {
        return !this.mObservers.isEmpty();
    }

    public final void dispatchChanged() {
        // Iterates from the last index down, so an observer that unregisters itself during its
        // callback only shifts entries that have already been notified; every dispatch method here
        // uses the same order.
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onChanged();
        }
    }

    public final void dispatchItemRemoved(int i) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemRemoved(i);
        }
    }

    public final void dispatchItemInserted(int i) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemInserted(i);
        }
    }

    public final void dispatchItemMoved(int i, int i2) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemMoved(i, i2);
        }
    }
}
