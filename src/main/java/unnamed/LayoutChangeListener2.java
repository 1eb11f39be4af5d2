/*
 * Passes a view's layout changes on to its RemoteControlToolbar owner. The action depends on mode:
 * mode 1 posts a DispatchRunnable with code 18, and every other value clamps the toolbar to its
 * bounds.
 */
package unnamed;

import android.view.View;

public final class LayoutChangeListener2
implements View.OnLayoutChangeListener {
    public final byte mode;
    public final RemoteControlToolbar owner;

    public LayoutChangeListener2(RemoteControlToolbar owner, byte mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 0:  owner.clampToBounds();
                     return;
            // Mode 1 reacts only when the width changes. Posting runs the dispatch after the
            // current layout pass rather than during it.
            case 1:  if (right - left != oldRight - oldLeft) {
                         owner.container.post(new DispatchRunnable(owner, (byte) 18));
                     }
                     return;
            default: owner.clampToBounds();
        }
    }
}
