/*
 * Layout-change callback for a RemoteToolbar, where a byte fixed at construction picks the
 * reaction. Kind 1 posts a follow-up task to the toolbar's parent when the view's width changes;
 * any other kind re-clamps the toolbar inside its parent.
 */
package unnamed;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final byte kind;
    public final RemoteToolbar owner;

    public LayoutChangeListener(RemoteToolbar owner, byte b) {
        this.kind = b;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        RemoteToolbar toolbar;
        switch (this.kind) {
            case 0:
                toolbar = this.owner;
                toolbar.clampToParent();
                return;
            case 1:
                toolbar = this.owner;
                // Only react when the width changed.
                if ((right - left) != (oldRight - oldLeft)) {
                    // Posted, not run inline, so the PostLayoutTask runs later from the parent's
                    // message queue. A width going from 300 to 320 posts it; a move that keeps
                    // width 300 does not.
                    toolbar.parent.post(new PostLayoutTask(toolbar, (byte) 19));
                    return;
                } else {
                    return;
                }
            default:
                toolbar = this.owner;
                toolbar.clampToParent();
                return;
        }
    }
}
