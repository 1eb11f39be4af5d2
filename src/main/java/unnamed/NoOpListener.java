package unnamed;

/**
 * Observer that ignores every state change, for places that require one.
 */
public final class NoOpListener implements StateChangeObserver {
    @Override
    public final void onStateChanged(StateOwner stateOwner, StateEvent stateEvent) {
    }
}
