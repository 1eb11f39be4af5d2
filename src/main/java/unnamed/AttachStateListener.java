/*
 * Cleans up a menu popup when its anchor view leaves the window. The global layout listener the
 * popup registered is removed from its view tree observer, then this listener unregisters itself,
 * so the cleanup runs once per registration. kind picks whether the popup is a CascadingPopup (0)
 * or a StandardMenuPopup (any other value); attaching does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final byte kind;


    public final MenuPopupBase target;

    public AttachStateListener(MenuPopupBase popup, byte _kind) {
        this.kind = _kind;
        this.target = popup;
    }

    private final void handleAttach(View view) {
    }

    private final void handleDetach(View view) {
    }

    @Override
    public final void onViewAttachedToWindow(View p1) {
        byte b = this.kind;
    }

    @Override
    public final void onViewDetachedFromWindow(View p1) {
        byte b = this.kind;
        MenuPopupBase popup = this.target;
        switch (b) {
            case 0: {
                CascadingPopup cascadingPopup = (CascadingPopup) popup;
                ViewTreeObserver viewTreeObserver = cascadingPopup.treeObserver;
                if (viewTreeObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws on listener calls, so a
                    // fresh one is taken from the detached view before removing. With a null
                    // observer only the self-removal runs.
                    if (!viewTreeObserver.isAlive()) {
                        cascadingPopup.treeObserver = p1.getViewTreeObserver();
                    }
                    cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.globalLayoutListener);
                }
                p1.removeOnAttachStateChangeListener(this);
                return;
            }
        }
        StandardMenuPopup menuPopupHelper = (StandardMenuPopup) popup;
        ViewTreeObserver viewTreeObserver = menuPopupHelper.treeObserver;
        if (viewTreeObserver != null) {
            if (!viewTreeObserver.isAlive()) {
                menuPopupHelper.treeObserver = p1.getViewTreeObserver();
            }
            menuPopupHelper.treeObserver.removeGlobalOnLayoutListener(menuPopupHelper.globalLayoutListener);
        }
        p1.removeOnAttachStateChangeListener(this);
    }
}
