package unnamed;

import java.util.ArrayDeque;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * Counts events and their sizes over the last second, on the given millisecond clock.
 */
public final class BitrateCounter {
    public final Function0<Long> clock;
    // (time, amount) per add, oldest first.
    public final ArrayDeque<long[]> samples = new ArrayDeque<>();

    public BitrateCounter(Function0<Long> clock) {
        this.clock = clock;
    }

    public final synchronized void add(long amount) {
        long now = this.clock.invoke();
        this.samples.addLast(new long[]{now, amount});
        trim(now);
    }

    /** A received byte count, as the traffic meters' callers name add (ActionDispatcher kind 3). */
    public final void addBytes(long bytes) {
        add(bytes);
    }

    /**
     * Events in the last second and the sum of their amounts, e.g. (30, 250000) for 30 frames of
     * 250000 bytes in all.
     */
    public final synchronized Pair<Integer, Long> snapshot() {
        trim(this.clock.invoke());
        long sum = 0;
        for (long[] sample : this.samples) {
            sum += sample[1];
        }
        return new Pair<>(this.samples.size(), sum);
    }

    private void trim(long now) {
        while (!this.samples.isEmpty() && now - this.samples.peekFirst()[0] > 1000L) {
            this.samples.removeFirst();
        }
    }
}
