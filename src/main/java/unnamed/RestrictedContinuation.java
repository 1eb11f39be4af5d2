/*
 * Continuation base that accepts only a completion whose context is au.a, and reports au.a itself.
 */
package unnamed;

public abstract class RestrictedContinuation extends ContinuationBase {
    public RestrictedContinuation(dm completion) {
        super(completion);
        // A null completion passes this check.
        if (completion != null && completion.getContext() != au.a) {
            j.i("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final EffectArgs getContext() {
        return au.a;
    }
}
