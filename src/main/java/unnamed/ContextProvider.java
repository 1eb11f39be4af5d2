package unnamed;

/**
 * Single accessor for the EffectArgs context an object runs with.
 */
public interface ContextProvider {
    EffectArgs getContext();
}
