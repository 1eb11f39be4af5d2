/*
 * Holds a float value array, a scale factor and a cursor that starts at zero.
 */
package unnamed;

public final class SampleBuffer {
    public final float[] values;
    public final float scale;
    public int cursor;

    public SampleBuffer(float[] values, float scale) {
        this.values = values;
        this.scale = scale;
        this.cursor = 0;
    }
}
