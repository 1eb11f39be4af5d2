/*
 * Resumes a suspended ApiConfig.perform call. invokeSuspend stores the resumed value, sets the
 * sign bit of label, and re-enters perform with null arguments and this object as the
 * continuation.
 */
package unnamed;

public final class ContinuationInvoker extends ContinuationBase {
    public Object input;
    public int label;
    public final ApiConfig owner;

    public ContinuationInvoker(ApiConfig apiConfig, ContinuationBase continuation) {
        super(continuation);
        this.owner = apiConfig;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.perform(null, null, null, this);
    }
}
