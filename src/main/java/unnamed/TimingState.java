/*
 * Holds a fixed base time plus a count and a last time, both starting at zero.
 */
package unnamed;

public final class TimingState {
    public final long baseTime;
    public int count;
    public long lastTime;

    public TimingState(long j) {
        this.baseTime = j;
        this.count = 0;
        this.lastTime = 0;
    }
}
