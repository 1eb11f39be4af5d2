/*
 * Orders byte arrays first by length, shorter first, and then by the first differing byte.
 */
package unnamed;

import java.util.Comparator;

public final class ByteArrayComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        byte[] bytes = (byte[]) a;
        byte[] other = (byte[]) b;
        if (bytes.length != other.length) {
            return bytes.length - other.length;
        }
        for (int i = 0; i < bytes.length; i++) {
            byte b1 = bytes[i];
            byte b2 = other[i];
            if (b1 != b2) {
                // Bytes compare as signed values, so 0x80 (−128) sorts before 0x7F.
                return b1 - b2;
            }
        }
        return 0;
    }
}
