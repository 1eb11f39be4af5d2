/*
 * Holds a fixed start time, plus a last time and a frame count that start at zero.
 */
package unnamed;

public final class TimestampCounter {
    public final long startTime;
    public long lastTime;
    public int frameCount;

    public TimestampCounter(long startTime) {
        this.startTime = startTime;
        this.frameCount = 0;
        this.lastTime = 0L;
    }
}
