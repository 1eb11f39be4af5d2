/*
 * An ExceptionHandler whose shouldRetry answers false for every throwable.
 */
package unnamed;

public final class NeverRetryPolicy extends ExceptionHandler {
    @Override
    public final boolean shouldRetry(Throwable th) {
        return false;
    }
}
