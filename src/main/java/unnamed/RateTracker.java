/*
 * Holds timing fields for one sample rate and scales count differences by it.
 */
package unnamed;

public final class RateTracker {
    public final int sampleRate;
    public String tag;
    public boolean active = false;
    public long startTime = -1;
    public long lastTime = -1;
    public long endTime = -1;
    public final long delayLong;
    public final long delayShort;

    public RateTracker(int sampleRate) {
        this.sampleRate = sampleRate;
        this.delayLong = (sampleRate * 120L) / 1000L;
        this.delayShort = (sampleRate * 60L) / 1000L;
    }

    public final long computeRate(long from, long to) {
        // A sampleRate of zero or less gives 0 instead of dividing; for example, rate 250, from 0,
        // to 500 gives 2000.
        return this.sampleRate > 0 ? ((to - from) * 1000) / this.sampleRate : 0L;
    }
}
