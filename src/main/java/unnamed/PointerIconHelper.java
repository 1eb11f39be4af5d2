/*
 * Static wrapper that sets a view's pointer icon through View.setPointerIcon.
 */
package unnamed;

import android.view.PointerIcon;
import android.view.View;

public abstract class PointerIconHelper {
    public static void setIcon(View v, PointerIcon pointerIcon) {
        v.setPointerIcon(pointerIcon);
    }
}
