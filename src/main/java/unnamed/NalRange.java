/*
 * Holds an immutable record of a unit's start offset, payload start, end offset and type, with
 * equality and hashing over all four fields.
 */
package unnamed;

public final class NalRange {
    public final int start;
    public final int payloadStart;
    public final int end;
    public final int type;

    public NalRange(int start, int payloadStart, int end, int type) {
        this.start = start;
        this.payloadStart = payloadStart;
        this.end = end;
        this.type = type;
    }

    /**
     * Two ranges are equal only when start, payloadStart, end and type all match.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NalRange)) {
            return false;
        }
        NalRange other = (NalRange) obj;
        if (this.start != other.start) {
            return false;
        }
        if (this.payloadStart != other.payloadStart) {
            return false;
        }
        if (this.end != other.end) {
            return false;
        }
        return this.type == other.type;
    }

    public final int hashCode() {
        // Folds start, payloadStart and end through HashCodes.combine with factor 31 and then adds
        // type. Every field that equals compares feeds into the hash, so equal ranges hash alike.
        return Integer.hashCode(this.type) + HashCodes.combine(this.end, HashCodes.combine(this.payloadStart, Integer.hashCode(this.start) * 31, 31), 31);
    }

    public final String toString() {
        return "NalRange(start=" + this.start + ", payloadStart=" + this.payloadStart + ", end=" + this.end + ", type=" + this.type + ")";
    }
}
