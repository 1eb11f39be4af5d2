/*
 * Callback that receives a view, its insets and its initial padding, and returns the insets to
 * pass on.
 */
package unnamed;

import android.view.View;

public interface WindowInsetsListener {
    InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets, InitialPadding initialPadding);
}
