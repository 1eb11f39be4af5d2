package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Round trip of the control connection's latency pings. Each ping carries the clock's time; the
 * host echoes it in latency-pong, and DisplayEventHandler kind 2 folds the elapsed time into the
 * smoothed value under this object's monitor.
 */
public final class LatencyTracker {
    /** Milliseconds; the pings carry its value. */
    public final Function0<Object> clock;

    /** Smoothed round trip in ms, null before the first sample. */
    public Double smoothedLatency;

    /** Clock time of the last sample. */
    public long lastSampleTime;

    public LatencyTracker(Function0<Object> clock) {
        this.clock = clock;
    }

    /** The smoothed round trip in ms, or null while no pong has arrived. */
    public final synchronized Double averageMs() {
        return this.smoothedLatency;
    }
}
