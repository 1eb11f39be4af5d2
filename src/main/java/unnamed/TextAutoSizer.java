/*
 * Holds auto-size settings for a TextView: the size type, the minimum, maximum and step values,
 * and a list of preset sizes. sanitizeSizes turns a raw preset array into sorted, positive, unique
 * sizes. The constructor creates a helper, choosing by whether the platform is API 29 or later.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAutoSizer {
    public int autoSizeType = 0;
    /**
     * The minimum, maximum and step all start at -1 before any configuration.
     */
    public float maxTextSize = -1.0f;
    public float minTextSize = -1.0f;
    public int[] presetSizes = new int[0];
    public boolean hasPresetSizes = false;
    public final TextView textView;
    public final Context context;
    public float stepGranularity = -1.0f;

    static {
        new RectF();
        new ConcurrentHashMap();
        new ConcurrentHashMap();
    }

    public TextAutoSizer(TextView textView) {
        this.textView = textView;
        this.context = textView.getContext();
        if (Build.VERSION.SDK_INT >= 29) {
            new AutoSizeApi29Helper();
            return;
        }
        new AutoSizeLegacyHelper();
    }

    /**
     * Sorts the input in place, then keeps each positive value once. For example, {3, 0, 3, 1}
     * sorts to {0, 1, 3, 3} and yields {1, 3}. When nothing is dropped, the same sorted array is
     * returned rather than a new one.
     */
    public static int[] sanitizeSizes(int[] sizes) {
        int length = sizes.length;
        // An empty array is returned unchanged.
        if (length != 0) {
            Arrays.sort(sizes);
            ArrayList unique = new ArrayList();
            for (int i = 0; i < length; i++) {
                int size = sizes[i];
                // Because the input is sorted, unique stays sorted, which binarySearch requires.
                if (size > 0 && Collections.binarySearch(unique, Integer.valueOf(size)) < 0) {
                    unique.add(Integer.valueOf(size));
                }
            }
            if (length != unique.size()) {
                int count = unique.size();
                int[] result = new int[count];
                for (int j = 0; j < count; j++) {
                    result[j] = ((Integer) unique.get(j)).intValue();
                }
                return result;
            }
        }
        return sizes;
    }

    public final boolean isNotAppCompat() {
        return !(this.textView instanceof AppCompatTextView2);
    }
}
