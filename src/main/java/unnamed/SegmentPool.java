/*
 * Pool of reusable segments, spread over lock-free buckets chosen by the current thread's id. Each
 * bucket holds a stack linked through next. The head segment's limit stores the running total for
 * the whole stack, in steps of 8192 up to 65536. A bucket is claimed by swapping in the EMPTY
 * marker and released by writing a value back, so a thread that finds EMPTY works around the pool
 * rather than waiting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SegmentPool {
    /**
     * EMPTY marks a claimed bucket and is never handed out: take returns a new segment when it
     * sees it.
     */
    public static final Segment EMPTY = new Segment(new byte[0], 0, 0, false, false);
    public static final int HASH_BUCKET_COUNT;
    public static final AtomicReference[] hashBuckets;

    static {
        int i;
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // highestOneBit(2n - 1) is the smallest power of two at least n, so 3 processors give
        // highestOneBit(5) = 4. This lets count - 1 act as a bit mask over the thread id.
        AtomicReference[] buckets = new AtomicReference[(HASH_BUCKET_COUNT = Integer.highestOneBit(availableProcessors * 2 - 1))];
        for (i = 0; i < HASH_BUCKET_COUNT; i += 1) {
            buckets[i] = new AtomicReference<>();
        }
        hashBuckets = buckets;
    }

    public static final void recycle(Segment segment) {
        // Only a segment unlinked from any chain can be pooled, and shared segments are not kept.
        if (segment.next != null || segment.prev != null) {
            ErrorUtils.illegalArgument("Failed requirement.");
            return;
        }
        if (!segment.shared) {
            AtomicReference<Segment> bucket = hashBuckets[(int) (SegmentPool.HASH_BUCKET_COUNT - 1 & Thread.currentThread().getId())];
            Segment oldValue = bucket.getAndSet(EMPTY);
            // EMPTY marks a bucket that another thread is currently using
            if (oldValue != EMPTY) {
                int size = 0;
                if (oldValue != null) {
                    size = oldValue.limit;
                }
                // A bucket whose total has reached 65536 is restored untouched and the segment is
                // not kept, which limits a stack to eight pushes.
                if (size >= 65536) {
                    bucket.set(oldValue);
                    return;
                }
                segment.next = oldValue;
                segment.pos = 0;
                // The new head's limit carries the previous total plus 8192, so a bucket that was
                // empty gets 8192.
                segment.limit = size + 8192;
                bucket.set(segment);
                return;
            }
        }
    }

    public static final Segment take() {
        AtomicReference<Segment> bucket = hashBuckets[(int) (SegmentPool.HASH_BUCKET_COUNT - 1 & Thread.currentThread().getId())];
        Segment oldValue = bucket.getAndSet(EMPTY);
        // When another thread holds the bucket, this call leaves it claimed, because the holder
        // will write it back.
        if (oldValue == EMPTY) {
            return new Segment();
        }

        if (oldValue == null) {
            bucket.set(null);
            return new Segment();
        }

        // The rest of the stack becomes the bucket's value again, and the popped segment is
        // detached with its limit cleared before it is returned.
        bucket.set(oldValue.next);
        oldValue.next = null;
        oldValue.limit = 0;
        return oldValue;
    }
}
