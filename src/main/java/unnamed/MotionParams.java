/*
 * Holds four motion settings read from styled attributes; readAttributes visits only attributes
 * present in the set, so absent ones keep their current field values.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Values read from the StyleableAttrs.MOTION_PARAMS attributes.
 */
public final class MotionParams {

    public int mode;
    public float ratio;
    public float offset;
    public int count;

    public final void readAttributes(Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, StyleableAttrs.MOTION_PARAMS);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == 1) {
                this.ratio = a.getFloat(attr, this.ratio);
            } else if (attr == 0) {
                // the raw value is an index into LayoutLoader.MODE_VALUES
                int index = this.mode = a.getInt(attr, this.mode);
                // The raw index is replaced by the table entry, e.g. raw 2 stores MODE_VALUES[2].
                this.mode = LayoutLoader.MODE_VALUES[index];
            } else if (attr == 4) {
                this.count = a.getInt(attr, this.count);
            } else if (attr == 3) {
                this.offset = a.getFloat(attr, this.offset);
            }
        }
        // Recycling returns the TypedArray for reuse, so it must come after the last read.
        a.recycle();
    }
}
