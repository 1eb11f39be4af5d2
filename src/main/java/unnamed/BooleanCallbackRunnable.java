/*
 * Wraps a deferred call to StateHolder.apply for one fixed entry. The kind byte chosen at
 * construction picks the flag: kind 0 passes true and any other kind passes false. invoke always
 * returns Unit.
 */
package unnamed;

public final class BooleanCallbackRunnable implements Task {
    public final byte kind;
    public final StateHolder holder;
    public final StateEntry entry;

    public BooleanCallbackRunnable(StateHolder stateHolder, StateEntry stateEntry, byte b) {
        this.kind = b;
        this.holder = stateHolder;
        this.entry = stateEntry;
    }

    @Override
    public final Object invoke() {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        StateEntry stateEntry = this.entry;
        StateHolder stateHolder = this.holder;
        if (b == 0) {
            stateHolder.apply(true, stateEntry);
            return unit;
        }
        stateHolder.apply(false, stateEntry);
        return unit;
    }
}
