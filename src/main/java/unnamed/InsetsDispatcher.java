package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * 주어진 insets를 view에 dispatch하고 그 결과를 돌려준다.
 */
public abstract class InsetsDispatcher {
    /**
     * The insets pass through unchanged; the view's own dispatch decides the result.
     */
    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        return view.dispatchApplyWindowInsets(insets);
    }
}
