/*
 * Coroutine that passes each job exception, together with its context, to LangUtils.handleUncaught
 * and then reports it as handled.
 */
package unnamed;

public class ErrorHandler extends AbstractCoroutine {
    @Override
    public final boolean handleJobException(Throwable e) {
        LangUtils.handleUncaught(context, e);
        return true;
    }

    public ErrorHandler(JobContext parentContext, boolean active) {
        super(parentContext, active);
    }
}
