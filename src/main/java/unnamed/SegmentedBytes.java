/*
 * Byte string spread over several arrays without joining them. The directory array holds, in its
 * first half, each segment's cumulative end offset and, in its second half, where that segment's
 * bytes start inside its array. Every operation maps a logical offset to a segment and a position
 * through those two halves. Segments A (bytes 2..5 of its array) and B (bytes 0..2) give directory
 * [4, 7, 2, 0] and size 7.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Objects;

public final class SegmentedBytes extends ImmutableBytes {
    /**
     * Arrays may be handed out to buffers by write, which marks the segments it builds as shared.
     */
    public final transient byte[][] segments;
    // First half: cumulative byte counts of the segments; second half: start offset inside each segment.
    public final transient int[] directory;

    public SegmentedBytes(final byte[][] segments, final int[] directory) {
        // The inherited data is empty, so content comes only from segments and directory.
        super(ImmutableBytes.EMPTY.data);
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public final ImmutableBytes digestWith(final String s) {
        try {
            final MessageDigest instance = MessageDigest.getInstance(s);
            final byte[][] segments = this.segments;
            final int length = segments.length;
            int n = 0;
            for (int i = 0; i < length; ++i) {
                // Each pass hashes the bytes from the segment's start position, counting the
                // difference between cumulative ends. With [4, 7, 2, 0], A contributes 4 bytes
                // from index 2 and B 3 bytes from index 0.
                final int n2 = this.directory[length + i];
                final int n3 = this.directory[i];
                instance.update(segments[i], n2, n3 - n);
                n = n3;
            }
            final byte[] digest = instance.digest();
            Objects.requireNonNull(digest);
            return new ImmutableBytes(digest);
        }
        catch (Throwable t) {
            // An unknown algorithm name surfaces as its checked exception, rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final int size() {
        // The last cumulative end is the total length. This needs at least one segment, because an
        // empty segments array would index -1.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public final String utf8() {
        return new ImmutableBytes(this.toByteArray()).utf8();
    }

    @Override
    public final byte[] internalArray() {
        return this.toByteArray();
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ImmutableBytes) {
            final ImmutableBytes other = (ImmutableBytes) o;
            // Any ImmutableBytes of equal size whose bytes all match counts as equal, whatever its
            // storage.
            if (other.size() == this.size() && this.startsWith(this.size(), other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final byte getByte(int s) {
        final byte[][] segments = this.segments;
        final int n = segments.length - 1;
        final int[] directory = this.directory;
        // Offset s is checked against the total size with a count of 1 before any segment lookup.
        CompatUtils.checkBounds(directory[n], s, 1L);
        int d = SegmentUtils.segmentIndex(this, s);
        int n2;
        if (d == 0) {
            n2 = 0;
        } else {
            n2 = directory[d - 1];
        }
        // Worked example with [4, 7, 2, 0]: offset 5 is in segment 1, 5 - 4 gives 1, plus start 0
        // gives B[1].
        s -= n2;
        final int n3 = directory[segments.length + d];
        return segments[d][s + n3];
    }

    @Override
    public final boolean rangeEquals(int offset, int otherOffset, final int byteCount, final byte[] other) {
        // Out-of-range offsets or counts make the method return false instead of throwing.
        if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            final int end = byteCount + offset;
            int segment = SegmentUtils.segmentIndex(this, offset);
            while (offset < end) {
                int segmentOffset;
                if (segment == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[segment - 1];
                }
                final int segmentSize = this.directory[segment] - segmentOffset;
                final int segmentPos = this.directory[this.segments.length + segment];
                // Compares up to the end of the current segment or of the range, whichever is
                // first. Offset 3, with 3 bytes in the example, takes 1 byte from A and then 2
                // from B.
                final int count = Math.min(end, segmentSize + segmentOffset) - offset;
                final int start = offset - segmentOffset + segmentPos;
                final byte[] data = this.segments[segment];
                for (int k = 0; k < count; k++) {
                    if (data[k + start] != other[k + otherOffset]) {
                        return false;
                    }
                }
                otherOffset += count;
                offset += count;
                ++segment;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean startsWith(final int n, final ImmutableBytes other) {
        if (this.size() - n < 0) {
            return false;
        }
        int i = 0;
        int j = SegmentUtils.segmentIndex(this, 0);
        int n2 = 0;
        while (i < n) {
            int n3;
            if (j == 0) {
                n3 = 0;
            } else {
                n3 = this.directory[j - 1];
            }
            final int n4 = this.directory[j];
            final int n5 = n4 - n3;
            final byte[][] segments = this.segments;
            final int n6 = this.directory[segments.length + j];
            final int n7 = Math.min(n, n5 + n3) - i;
            // n2 is the running position in other, and n6 + (i - n3) is the matching index inside
            // this segment's array.
            if (!other.rangeEquals(n2, n6 + (i - n3), n7, segments[j])) {
                return false;
            }
            n2 += n7;
            i += n7;
            ++j;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A cached value of 0 means not yet computed, so bytes whose hash is really 0 are rehashed
        // on every call.
        final int b = this.cachedHashCode;
        if (b != 0) {
            return b;
        }
        final byte[][] segments = this.segments;
        final int length = segments.length;
        int n = 0;
        int n2 = 1;
        for (int i = 0; i < length; ++i) {
            final int n3 = this.directory[length + i];
            final int n4 = this.directory[i];
            final byte[] array = segments[i];
            final int n5 = n4 - n + n3;
            for (int j = n3; j < n5; ++j) {
                // Polynomial hash starting from 1: each byte, taken as signed, is added after
                // multiplying by 31, in logical order across segments.
                n2 = n2 * 31 + array[j];
            }
            n = n4;
        }
        return this.cachedHashCode = n2;
    }

    @Override
    public final ImmutableBytes toAsciiLowercase() {
        return new ImmutableBytes(this.toByteArray()).toAsciiLowercase();
    }

    @Override
    public final void write(final Buffer2 buffer2, final int n) {
        int i = 0;
        int j = SegmentUtils.segmentIndex(this, 0);
        while (i < n) {
            int n2;
            if (j == 0) {
                n2 = 0;
            } else {
                n2 = this.directory[j - 1];
            }
            final int n3 = this.directory[j];
            final int n4 = n3 - n2;
            final byte[] array = this.segments[j];
            final int n5 = Math.min(n, n4 + n2) - i;
            final int n6 = this.directory[this.segments.length + j] + (i - n2);
            final BufferSegment segment = new BufferSegment(array, n6, n5 + n6, true, false);
            final BufferSegment head = buffer2.head;
            // An empty buffer starts a circular list whose one node links to itself; later nodes
            // are pushed after the tail, head.prev.
            if (head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer2.head = segment;
            }
            else {
                head.prev.push(segment);
            }
            i += n5;
            ++j;
        }
        // The buffer's size is increased by n once, after all segments are linked.
        buffer2.size += n;
    }

    /**
     * Flattens the segments in order into one new array of size() bytes, using the same
     * start-and-count walk as digestWith.
     */
    public final byte[] toByteArray() {
        final byte[] array = new byte[this.size()];
        final byte[][] segments = this.segments;
        final int length = segments.length;
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < length; ++i) {
            final int n3 = this.directory[length + i];
            final int n4 = this.directory[i];
            final byte[] array2 = segments[i];
            final int n5 = n4 - n;
            ArrayUtilsKt.copyInto(array2, array, n2, n3, n3 + n5);
            n2 += n5;
            n = n4;
        }
        return array;
    }

    @Override
    public final String toString() {
        return new ImmutableBytes(this.toByteArray()).toString();
    }

    @Override
    public final String stringValue() {
        throw null;
    }

    // Rethrows any throwable without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
