/*
 * Deferred task that shows a popup as a drop-down 6 dp below its anchor view. The byte code picks
 * how the offset is computed.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import net.obvolia.anydisplay.ConnectActivity;

public final class PopupPositionTask
implements Runnable {
    public final byte switching;
    public final ConnectActivity activity;
    public final PopupWindow popup;
    public final View anchor;

    public PopupPositionTask(ConnectActivity connectActivity, PopupWindow popupWindow, View view, byte by) {
        this.switching = by;
        this.activity = connectActivity;
        this.popup = popupWindow;
        this.anchor = view;
    }

    @Override
    public final void run() {
        switch (this.switching) {
            default: {
                // Nothing is shown if the activity has already switched to another popup or if the
                // anchor is no longer attached to a window. With density 2.75 the offset is (int)
                // 16.5 = 16 px.
                if (this.activity.popupWindow != this.popup || !this.anchor.isAttachedToWindow()) break;
                this.popup.showAsDropDown(this.anchor, 0, (int)(6.0f * this.anchor.getResources().getDisplayMetrics().density));
                break;
            }
            case 0: {
                if (this.activity.popupWindow != this.popup || !this.anchor.isAttachedToWindow()) break;
                // Here the offset comes from the activity's dpToPx helper rather than being
                // computed inline.
                this.popup.showAsDropDown(this.anchor, 0, this.activity.dpToPx(6));
            }
        }
    }
}
