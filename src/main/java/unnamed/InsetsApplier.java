/*
 * Converts each platform WindowInsets to oz0, passes it to listener, and returns the listener's
 * result converted back with f().
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class InsetsApplier implements View.OnApplyWindowInsetsListener {
    public final View hostView;
    public final w80 listener;
    public oz0 lastInsets = null;

    public InsetsApplier(View view, w80 listener) {
        this.hostView = view;
        this.listener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        oz0 compatInsets = oz0.g(windowInsets, view);
        int i = Build.VERSION.SDK_INT;
        // Below API 30, zt0.a runs on every call, and insets equal to the last ones are passed on
        // without being stored again or re-requested.
        if (i < 30) {
            zt0.a(windowInsets, this.hostView);
            if (compatInsets.equals(this.lastInsets)) {
                return this.listener.e(view, compatInsets).f();
            }
        }
        this.lastInsets = compatInsets;
        oz0 appliedInsets = this.listener.e(view, compatInsets);
        if (i >= 30) {
            return appliedInsets.f();
        }
        // Reading the static field makes sure hu0 is initialised.
        WeakHashMap viewMap = hu0.a;
        // Below API 30, a change in insets ends with requestApplyInsets on the view; from API 30
        // the result is returned directly.
        view.requestApplyInsets();
        return appliedInsets.f();
    }
}
