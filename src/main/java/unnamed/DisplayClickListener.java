package unnamed;

import android.view.View;

import net.obvolia.anydisplay.DisplayActivity;

/**
 * Buttons of the remote rail (ConfigUpdateTask kind 1). Kind 1, the input-mode button: switches
 * between mouse and touch input (through the toolbar's mode switch when the remote-control layer
 * is up) and relabels itself. Kind 2, the phone's control center button: shows or hides the rail.
 */
public final class DisplayClickListener implements View.OnClickListener {
    public final DisplayActivity activity;
    public final byte kind;

    public DisplayClickListener(DisplayActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        DisplayActivity activity = this.activity;
        if (this.kind == 1) {
            CanvasController overlay = activity.remoteOverlay;
            if (overlay != null) {
                new ControlClickListener(overlay.sidebar, (byte) 3).onClick(view);
            } else {
                activity.touchInputMode = "trackpad".equals(activity.touchInputMode) ? "gesture" : "trackpad";
            }
            activity.updateInputModeLabel();
            return;
        }
        activity.railForced = !activity.railForced;
        activity.binding.rail.setVisibility(activity.isTabletLayout() || activity.railForced ? View.VISIBLE : View.GONE);
    }
}
