/*
 * Immutable pair of two long positions, compared field by field.
 */
package unnamed;

public final class ClipRange {
    public final long start;
    public final long end;

    public ClipRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ClipRange)) return false;
        ClipRange other = (ClipRange) object;
        if (start != other.start) return false;
        return end == other.end;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier mix: for start 1 and end 2, Long.hashCode gives 1 and 2, so the
        // result is 31 * 1 + 2 = 33.
        int result = Long.hashCode(start);
        result = (31 * result) + Long.hashCode(end);
        return result;
    }

    @Override
    public final String toString() {
        return "Clip(start=" + start + ", end=" + end + ")";
    }
}
