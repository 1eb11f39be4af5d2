/*
 * Runnable base class carrying a mutable timestamp in milliseconds and a repeating flag.
 */
package unnamed;

public abstract class TimedTask implements Runnable {
    public long timestampMs;
    public boolean repeating;

    public TimedTask(long timestampMs, boolean repeating) {
        this.timestampMs = timestampMs;
        this.repeating = repeating;
    }
}
