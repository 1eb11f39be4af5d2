package unnamed;

import android.view.View;

/** A tap on the display popup's scrim (kind 6), outside its card: the popup closes. */
public final class ViewAction implements View.OnClickListener {
    public final EventChannel channel;
    public final byte kind;

    public ViewAction(EventChannel channel, byte kind) {
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.channel.host.canvas.dismissMenu(false);
    }
}
