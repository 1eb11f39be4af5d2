/*
 * Holds slots for a lock-free channel kept by UdpTarget: slot states change by compare-and-set,
 * and tryResolveSlot cancels a slot whose waiter is still parked. Resolution moves the slot to a
 * terminal state, clears its value, and through finishSlot tells the owner when needed and lets
 * the segment try to remove itself.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

// A segment: a fixed-size block of slots. Slot i keeps its value at index 2*i and its state at 2*i+1.
public final class ChannelSegment extends SegmentBase {
    public final UdpTarget owner;
    public final AtomicReferenceArray slots;

    public ChannelSegment(long id, ChannelSegment prev, UdpTarget owner, int pointers) {
        super(id, prev, pointers);
        this.owner = owner;
        this.slots = new AtomicReferenceArray(ChannelSegments.segmentSize * 2);
    }

    @Override
    public int getSegmentSize() {
        return ChannelSegments.segmentSize;
    }

    @Override
    public void tryResolveSlot(int index, Waiter waiter) {
        final boolean isPort1;
        // Indexes from segmentSize up name the same slot with the second-port flag: with
        // segmentSize 32, index 35 is slot 3 with isPort1 true.
        if (index >= ChannelSegments.segmentSize) {
            index -= ChannelSegments.segmentSize;
            isPort1 = true;
        } else {
            isPort1 = false;
        }
        slots.get(index * 2);
        while (true) {
            Object state = getSlot(index);
            if (state instanceof ParkedWaiter || state instanceof ParkedHandle) {
                // A still-parked waiter becomes CLOSED, or DONE on the second port; the CAS lets
                // only one thread make this change, and only the non-port1 case reports the index
                // to the owner.
                if (casSlot(state, index, !isPort1 ? ChannelSegments.STATE_CLOSED : ChannelSegments.STATE_DONE)) {
                    setSlotValue(index, null);
                    finishSlot(index, !isPort1);
                    break;
                }
            } else if (state == ChannelSegments.STATE_DONE || state == ChannelSegments.STATE_CLOSED) {
                // Already terminal: the value is cleared and nothing else is reported.
                setSlotValue(index, null);
                break;
            } else if (state == ChannelSegments.STATE_PENDING_A || state == ChannelSegments.STATE_PENDING_B) {
                // Transient state: spin until it settles.
            } else if (state == ChannelSegments.STATE_INTERRUPTED || state == ChannelSegments.STATE_EMPTY
                    || state == ChannelSegments.STATE_SENT) {
                break;
            } else {
                Checks.failState(state, "unexpected state: ");
                break;
            }
        }
    }

    public boolean casSlot(Object expected, int index, Object update) {
        var arrayIndex = index * 2 + 1;
        while (true) {
            // Fails only once another state is present; the comparison is by reference.
            if (slots.compareAndSet(arrayIndex, expected, update)) return true;
            if (slots.get(arrayIndex) != expected) return false;
        }
    }

    public Object getSlot(int index) {
        return slots.get(index * 2 + 1);
    }

    public void finishSlot(int index, boolean doRemove) {
        if (doRemove) {
            long size = ChannelSegments.segmentSize;
            // Global slot number: id 2, segment size 32, slot 5 gives 69.
            owner.markWaiterDone(id * size + index);
        }
        // Runs whether or not the owner was told.
        tryRemove();
    }

    public void setSlotValue(int index, Object value) {
        slots.set(index * 2, value);
    }

    public void setSlotState(int index, Object state) {
        slots.set(index * 2 + 1, state);
    }
}
