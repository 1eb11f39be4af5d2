/*
 * Copies IME visibility into a shared AtomicBoolean. On every change of controllable insets it
 * stores whether the mask contains the IME bit, so code holding the same flag sees the latest
 * state.
 */
package unnamed;

import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImeVisibilityListener implements WindowInsetsController.OnControllableInsetsChangedListener {

    public final AtomicBoolean imeVisible;

    @Override
    public final void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
        // 8 is the IME insets type bit.
        this.imeVisible.set((typeMask & 8) != 0);
    }

    public ImeVisibilityListener(AtomicBoolean imeVisible) {
        super();
        this.imeVisible = imeVisible;
    }
}
