/*
 * Wraps another IoTimeout and forwards every query and setter to the delegate field, returning the
 * delegate's own result. Since timeout, deadline, clearTimeout and clearDeadline return what the
 * delegate returns, call chains go on with the delegate rather than with this wrapper.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class DelegatingTimeout extends IoTimeout {
    /**
     * Public and mutable: assigning another instance redirects all later calls, and a null value
     * makes each override throw NullPointerException.
     */
    public IoTimeout delegate;

    @Override // unnamed.IoTimeout
    public final boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout timeout(long timeout, TimeUnit unit) {
        return delegate.timeout(timeout, unit);
    }

    @Override // unnamed.IoTimeout
    public final long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override // unnamed.IoTimeout
    public final void throwIfReached() throws InterruptedIOException {
        delegate.throwIfReached();
    }

    public DelegatingTimeout(IoTimeout timeout) {
        super();
        this.delegate = timeout;
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout clearDeadline() {
        return delegate.clearDeadline();
    }

    @Override // unnamed.IoTimeout
    public final long deadlineNanoTime() {
        return delegate.deadlineNanoTime();
    }

    @Override // unnamed.IoTimeout
    public final IoTimeout deadline(long j) {
        return delegate.deadline(j);
    }
}
