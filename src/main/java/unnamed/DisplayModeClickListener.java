package unnamed;

import android.view.View;

/**
 * A display-mode row of the display popup: kind 0 the virtual screen, kind 1 the computer's
 * own (physical) screen. Picking the mode already in use only closes the popup; another one is
 * asked of the host (DisplayActivity.requestDisplayMode) while the controls take input.
 */
public final class DisplayModeClickListener implements View.OnClickListener {
    public final EventChannel channel;
    public final DisplayPanelState state;
    public final byte kind;

    public DisplayModeClickListener(EventChannel channel, DisplayPanelState state, byte kind) {
        this.channel = channel;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        CanvasController canvas = this.channel.host.canvas;
        boolean virtual = this.kind == 0;
        if (!this.state.modeSwitchEnabled || !canvas.isInteractive()) {
            return;
        }
        canvas.dismissMenu(false);
        if (virtual != this.state.privacy) {
            canvas.callbacks.activity.requestDisplayMode(virtual);
        }
    }
}
