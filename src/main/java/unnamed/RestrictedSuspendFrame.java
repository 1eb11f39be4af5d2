/*
 * Suspend frame bound to the empty execution context, rejecting any completion that carries a
 * different context.
 */
package unnamed;

public abstract class RestrictedSuspendFrame extends SuspendFrame {
    public RestrictedSuspendFrame(SuspendContinuation completion) {
        super(completion);
        // A null completion is accepted. Otherwise the context must be that exact instance,
        // because the test compares identity.
        if (completion != null && completion.getContext() != EmptyExecutionContext.INSTANCE) {
            Failures.invalidArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final ExecutionContext getContext() {
        return EmptyExecutionContext.INSTANCE;
    }
}
