/*
 * BaseEffect subtype that passes its composer and arguments straight to the superclass.
 */
package unnamed;

public final class ScopedEffect extends BaseEffect {
    public ScopedEffect(Continuation2 composer, EffectArgs args) {
        super(composer, args);
    }
}
