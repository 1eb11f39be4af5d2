/*
 * Requests a new insets pass the first time a view attaches to a window, then unregisters itself
 * so it runs only once.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class AttachInsetsListener implements View.OnAttachStateChangeListener {

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        // Static read; the value is not used.
        WeakHashMap tags = hu0.tags;
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
