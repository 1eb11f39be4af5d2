package unnamed;

import android.view.View;

import net.obvolia.anydisplay.protocol.RemoteDisplayInfo;

/**
 * A monitor row of the display popup (kind 12): the host is asked to show that monitor
 * (DisplayActivity.selectDisplay); the one already shown only closes the popup.
 */
public final class BoundAction implements View.OnClickListener {
    public final EventChannel channel;
    public final RemoteDisplayInfo display;
    public final DisplayPanelState state;
    public final byte kind;

    public BoundAction(EventChannel channel, RemoteDisplayInfo display, DisplayPanelState state, byte kind) {
        this.channel = channel;
        this.display = display;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        CanvasController canvas = this.channel.host.canvas;
        if (!canvas.isInteractive()) {
            return;
        }
        canvas.dismissMenu(false);
        String id = this.display.getId();
        if (!id.equals(this.state.selectedDisplayId)) {
            canvas.selectedDisplayId = id;
            canvas.callbacks.activity.selectDisplay(id);
        }
    }
}
