/*
 * A lifecycle observer that ignores every event it receives.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class NoOpListener implements LifecycleEventObserver {
    @Override
    public final void onStateChanged(LifecycleOwner stateOwner, Lifecycle.Event stateEvent) {
    }
}
