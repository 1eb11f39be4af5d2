/*
 * Wraps another ip0 and passes every call, with its arguments and its return value, straight to
 * delegate, so this object behaves exactly like the wrapped one.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class ForwardingTimeout extends ip0 {
    /**
     * Public and not final, so the target can be swapped after construction, and later calls then
     * go to the new one.
     */
    public ip0 delegate;

    public ForwardingTimeout(ip0 timeout) {
        this.delegate = timeout;
    }

    @Override
    public final ip0 a() {
        return this.delegate.a();
    }

    @Override
    public final ip0 b() {
        return this.delegate.b();
    }

    @Override
    public final long c() {
        return this.delegate.c();
    }

    @Override
    public final ip0 d(long j) {
        return this.delegate.d(j);
    }

    @Override
    public final boolean e() {
        return this.delegate.e();
    }

    @Override
    public final void f() throws InterruptedIOException {
        this.delegate.f();
    }

    @Override
    public final ip0 g(long j, TimeUnit timeUnit) {
        return this.delegate.g(j, timeUnit);
    }

    @Override
    public final long h() {
        return this.delegate.h();
    }
}
