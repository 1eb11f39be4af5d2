/*
 * Cancellation carrying the TimeoutTask passed in; the field is transient, so serialization leaves
 * it out.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellation extends CancellationException {
    public final transient CoroutineJob job;

    public JobCancellation(String str, TimeoutTask timeoutTask) {
        super(str);
        this.job = timeoutTask;
    }
}
