/*
 * Tracks pending timeouts in one static list shared by all instances and guarded by LOCK. enter()
 * links this instance in, creating the sentinel head and starting a daemon watchdog thread on
 * first use, and exit() unlinks it. The calls must pair: a second enter before exit throws, and
 * exit without a queued enter returns false. timedOut() is an empty hook for subclasses.
 */
package unnamed;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

// Pending timeouts are kept in a list headed by a sentinel, ordered by remaining time.
public class AsyncTimeout
extends Timeout {
    public static final long IDLE_TIMEOUT_NANOS;
    public static final Condition condition;
    public static final char IDLE_TIMEOUT_MILLIS;
    public static final ReentrantLock LOCK;
    public static AsyncTimeout head;
    public boolean inQueue;
    /**
     * An absolute System.nanoTime value, not a duration.
     */
    public long timeoutAt;
    public AsyncTimeout next;

    static {
        LOCK = new ReentrantLock();
        condition = LOCK.newCondition();
        IDLE_TIMEOUT_MILLIS = '\uea60';
        // 60 seconds expressed in nanoseconds.
        IDLE_TIMEOUT_NANOS = 60000000000L;
    }

    public void timedOut() {
    }

    public final void enter() {
        long l = this.timeoutNanos;
        boolean bl = this.hasDeadline;
        // With neither a timeout nor a deadline there is nothing to watch, so the node is never
        // queued and a later exit() returns false.
        if (l == 0L && !bl) {
            return;
        }
        LOCK.lock();
        try {
            if (this.inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            this.inQueue = true;
            // The first queued timeout creates the sentinel and the watchdog; being a daemon, the
            // thread does not keep the JVM alive.
            if (head == null) {
                head = new AsyncTimeout();
                WatchdogThread watchdogThread = new WatchdogThread("Okio Watchdog");
                watchdogThread.setDaemon(true);
                watchdogThread.start();
            }
            long l2 = System.nanoTime();
            long at;
            if (l != 0L && bl) {
                // When both are set, the earlier one wins: a 5 s timeout with a deadline 3 s away
                // gives now plus 3 s.
                at = Math.min(l, this.deadlineNanoTime() - l2) + l2;
            } else if (l != 0L) {
                at = l + l2;
            } else if (bl) {
                at = this.deadlineNanoTime();
            } else {
                throw new AssertionError();
            }
            this.timeoutAt = at;
            // Ordering uses differences from one nanoTime reading rather than raw values, so
            // comparisons still hold when nanoTime values are negative or wrap.
            long l3 = at - l2;
            AsyncTimeout asyncTimeout = head;
            AsyncTimeout asyncTimeout2;
            while (true) {
                asyncTimeout2 = asyncTimeout.next;
                // Stops before the first node that expires strictly later, so equal times keep
                // their insertion order.
                if (asyncTimeout2 == null || l3 < asyncTimeout2.timeoutAt - l2) {
                    break;
                }
                asyncTimeout = asyncTimeout2;
            }
            this.next = asyncTimeout2;
            asyncTimeout.next = this;
            // Signaling is needed only when the new node becomes the earliest, because only then
            // does a thread waiting on condition need to recompute its wait.
            if (asyncTimeout == head) {
                condition.signal();
            }
        }
        finally {
            LOCK.unlock();
        }
    }

    public final boolean exit() {
        LOCK.lock();
        try {
            if (!this.inQueue) {
                return false;
            }
            this.inQueue = false;
            AsyncTimeout asyncTimeout = head;
            while (true) {
                // Reaching the end without finding this node means it is no longer linked from
                // head; that case reports true.
                if (asyncTimeout == null) {
                    return true;
                }
                if (asyncTimeout.next == this) break;
                asyncTimeout = asyncTimeout.next;
            }
            // Unlinks the node and clears its next pointer so it holds no part of the list.
            asyncTimeout.next = this.next;
            this.next = null;
            return false;
        }
        finally {
            LOCK.unlock();
        }
    }
}
