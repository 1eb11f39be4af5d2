/*
 * Keeps one of two roles, chosen by kind at construction. The first is a bit list stored as a
 * chain of 64-bit words: any index of 64 or more is passed to next as index minus 64. The second
 * reads header lines from a LineSource into a HeaderList. insertBit and removeBit shift the higher
 * bits by one position, carrying bit 63 into or out of the following word. getBit, setBit,
 * insertBit and removeBit add a word when the index passes the end of the chain, but clearBit and
 * countBitsBelow stop there.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;

// Kind 0: a 64-bit word that chains to further words through next.
// Kind 1: reads header lines from the source held in next; bits counts the bytes still allowed.
public final class GrowableBitSet {
    /**
     * Only toString branches on this value; the other methods assume the role the instance was
     * built for.
     */
    public final byte kind;

    public long bits;
    public Object next;

    public GrowableBitSet(LineSource source) {
        this.kind = 1;
        this.next = source;
        // The budget starts at 262144 and is passed to every readLine call; readHeaders lowers it
        // by each line's length.
        this.bits = 262144L;
    }

    public GrowableBitSet() {
        this.kind = 0;
        this.bits = 0L;
    }

    public final void clearBit(int i) {
        if (i >= 64) {
            GrowableBitSet nextWord = (GrowableBitSet) this.next;
            if (nextWord != null) {
                nextWord.clearBit(i - 64);
                return;
            }
            return;
        }
        this.bits &= ~(1L << i);
    }

    /**
     * Counts set bits at positions below i. For example, bits 0b1011 with i = 2 gives mask 0b11
     * and a count of 2, while i = 70 adds this word's full count to next.countBitsBelow(6).
     */
    public final int countBitsBelow(int i) {
        GrowableBitSet nextWord = (GrowableBitSet) this.next;
        if (nextWord == null) {
            // This branch is needed because Java masks a long shift distance to 6 bits, so 1L <<
            // 64 equals 1 and the mask would become 0.
            if (i >= 64) {
                return Long.bitCount(this.bits);
            }
            return Long.bitCount(((1L << i) - 1) & this.bits);
        } else if (i < 64) {
            return Long.bitCount(((1L << i) - 1) & this.bits);
        } else {
            return nextWord.countBitsBelow(i - 64) + Long.bitCount(this.bits);
        }
    }

    public final void ensureNext() {
        if (((GrowableBitSet) this.next) == null) {
            this.next = new GrowableBitSet();
        }
    }

    public final boolean getBit(int i) {
        if (i >= 64) {
            ensureNext();
            return ((GrowableBitSet) this.next).getBit(i - 64);
        }
        return (this.bits & (1L << i)) != 0;
    }

    public final void insertBit(int i, boolean value) {
        if (i >= 64) {
            ensureNext();
            ((GrowableBitSet) this.next).insertBit(i - 64, value);
            return;
        }
        // Bit 63 is saved before the shift pushes it out, so it can become bit 0 of the next word.
        boolean carry = (this.bits & Long.MIN_VALUE) != 0;
        long lowMask = (1L << i) - 1;
        long oldBits = this.bits;
        // Bits at i and above move up one place, and lower bits stay put. For example, 0b1011 with
        // i = 1 becomes 0b10101, and bit 1 is then set to value.
        this.bits = ((oldBits & ~lowMask) << 1) | (oldBits & lowMask);
        if (value) {
            setBit(i);
        } else {
            clearBit(i);
        }
        // An existing next word must shift too, even with no carry, or its bits would fall out of
        // line with this word.
        if (carry || ((GrowableBitSet) this.next) != null) {
            ensureNext();
            ((GrowableBitSet) this.next).insertBit(0, carry);
        }
    }

    public final HeaderList readHeaders() throws EOFException {
        ArrayList arrayList = new ArrayList(20);
        while (true) {
            String headerLine = ((LineSource) this.next).readLine(this.bits);

            // The length is taken off before the blank-line check, so the closing empty line costs
            // nothing.
            this.bits -= headerLine.length();

            if (headerLine.length() == 0) {
                break;
            }
            // A colon found by this search splits the name from the value, which is trimmed. The
            // result is a flat array of name and value pairs.
            int colonIndex = StringHelpers.indexOf(headerLine, ':', 1, 4);
            if (colonIndex != -1) {
                String name = headerLine.substring(0, colonIndex);
                String value = headerLine.substring(colonIndex + 1);
                arrayList.add(name);
                arrayList.add(StringHelpers.trim(value).toString());
            } else if (headerLine.charAt(0) == ':') {
                String value = headerLine.substring(1);
                arrayList.add("");
                arrayList.add(StringHelpers.trim(value).toString());
            } else {
                arrayList.add("");
                arrayList.add(StringHelpers.trim(headerLine).toString());
            }
        }
        return new HeaderList((String[]) arrayList.toArray(new String[0]));
    }

    public final boolean removeBit(int i) {
        if (i >= 64) {
            ensureNext();
            return ((GrowableBitSet) this.next).removeBit(i - 64);
        }
        long mask = 1L << i;
        long oldBits = this.bits;
        boolean removed = (oldBits & mask) != 0;
        this.bits = oldBits & ~mask;
        long lowMask = mask - 1;
        // Bit i is already cleared and bits below i are masked off, so the rotation brings no set
        // bit round to position 63. For example, 0b1101 with i = 2 becomes 0b101.
        this.bits = (this.bits & lowMask) | Long.rotateRight(this.bits & ~lowMask, 1);
        GrowableBitSet nextWord = (GrowableBitSet) this.next;
        if (nextWord != null) {
            // The next word's lowest bit fills the slot left free at bit 63 before that word
            // shifts down.
            if (nextWord.getBit(0)) {
                setBit(63);
            }
            ((GrowableBitSet) this.next).removeBit(0);
        }
        return removed;
    }

    public final void setBit(int i) {
        if (i >= 64) {
            ensureNext();
            ((GrowableBitSet) this.next).setBit(i - 64);
            return;
        }
        this.bits |= 1L << i;
    }

    @Override
    public final String toString() {
        String result;

        switch (kind) {
            case 0:
                if (((GrowableBitSet) this.next) == null) {
                    result = Long.toBinaryString(this.bits);
                } else {
                    // The highest word is printed first, and the words are joined by "xx".
                    result = ((GrowableBitSet) this.next).toString() + "xx" + Long.toBinaryString(this.bits);
                }
                break;
            default:
                result = super.toString();
                break;
        }
        return result;
    }

    /**
     * Zeroes every word but keeps the chain, so later calls do not need to add words again.
     */
    public void clearAll() {
        bits = 0;

        GrowableBitSet nextWord = (GrowableBitSet) this.next;

        if (nextWord != null) {
            nextWord.clearAll();
        }
    }
}
