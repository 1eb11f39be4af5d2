/*
 * Holds one NAL unit's bytes and a keyframe flag, with content-based value semantics. equals,
 * hashCode and toString all go through java.util.Arrays, so two units with equal byte contents and
 * the same flag compare equal even when their arrays are distinct objects.
 */
package unnamed;

import java.util.Arrays;

public final class NalUnit {

    public final byte[] data;
    public final boolean keyframe;

    public NalUnit(byte[] data, boolean keyframe) {
        super();
        // The array is stored as given, so changing it later also changes this unit's equality and
        // hash.
        this.data = data;
        this.keyframe = keyframe;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NalUnit) {
                NalUnit unit = (NalUnit) other;
                if (Arrays.equals(this.data, unit.data) && this.keyframe == unit.keyframe) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final String toString() {
        return "NalUnit(data=" + Arrays.toString(this.data) + ", isKeyframe=" + this.keyframe + ")";
    }

    @Override
    public final int hashCode() {

        int dataHash = Arrays.hashCode(this.data);

        int result = dataHash * 31;
        return Boolean.hashCode(this.keyframe) + result;
    }
}
