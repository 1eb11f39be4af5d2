/*
 * Forwards every global layout pass of the observed view tree to
 * CanvasController.updateKeyboardInset, so the keyboard inset is recomputed whenever layout
 * changes.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {


    public final CanvasController activity;

    public GlobalLayoutHandler(CanvasController activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        this.activity.updateKeyboardInset();
    }
}
