package unnamed;

/**
 * A scope that only carries the given context and shows it in toString.
 */
public final class CoroutineScopeImpl implements ContextProvider {
    public final EffectArgs context;

    public CoroutineScopeImpl(EffectArgs context) {
        this.context = context;
    }

    @Override
    public final EffectArgs getContext() {
        return this.context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.context + ")";
    }
}
