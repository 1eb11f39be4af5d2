/*
 * A thread factory that creates every thread as a WorkerThread named "fonts-androidx".
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class FontThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new WorkerThread(r, "fonts-androidx");
    }
}
