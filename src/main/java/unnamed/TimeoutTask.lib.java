// A copy of kotlinx.coroutines' TimeoutCoroutine (its timeout task); only JobCancellation, also
// kotlinx code kept out, refers to it. The library runs its own: kept out of the build.
package unnamed;

public final class TimeoutTask extends ChannelSubscriber implements Runnable {
    public final long timeoutMillis;

    public TimeoutTask(long j, ContinuationWrapper continuationWrapper) {
        super(continuationWrapper, continuationWrapper.context);

        this.timeoutMillis = j;
    }

    @Override
    public final String describe() {
        // The label is the parent's description with the stored millisecond value appended.
        return super.describe() + "(timeMillis=" + this.timeoutMillis + ')';
    }

    @Override
    public final void run() {
        long millis = this.timeoutMillis;
        ContextUtils.getDelay(context);
        // Cancels with a TimeoutCancellation that names the duration and points back to this task.
        cancelWith(new TimeoutCancellation("Timed out waiting for " + millis + " ms", this));
    }
}
