/*
 * Wraps a source continuation so that a result delivered here is passed on to it. resumeWith
 * dispatches the result through the source's interceptor, while resume hands it straight to the
 * source. The source is also reported as the caller frame whenever it is itself a
 * CoroutineStackFrame.
 */
package unnamed;

public class ChannelSubscriber extends ContinuationBase implements CoroutineStackFrame {

    public final ContinuationLike source;

    public ChannelSubscriber(ContinuationLike source, ContinuationContext context) {
        super(context, true);
        this.source = source;
    }

    @Override
    public final boolean getReceives() {
        return true;
    }

    // Resumes the wrapped continuation through its interceptor.
    @Override public void resumeWith(Object result) {
        ObjectUtils.resumeCancellable(DelayUtils.intercepted(this.source), DelayUtils.toResult(result));
    }

    @Override public final CoroutineStackFrame getCallerFrame() {
        ContinuationLike continuationSource = this.source;
        return continuationSource instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuationSource : null;
    }

    // Resumes the wrapped continuation directly.
    @Override public void resume(Object result) {
        this.source.resumeWithResult(DelayUtils.toResult(result));
    }
}
