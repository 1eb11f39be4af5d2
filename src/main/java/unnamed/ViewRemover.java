/*
 * Runnable that removes one view from the host's container when it runs. Every action value takes
 * the same removal step.
 */
package unnamed;

import android.view.View;

public final class ViewRemover implements Runnable {
    public final byte action;
    public final View view;
    public final CanvasController host;

    @Override
    public final void run() {
        switch (action) {
            case 0:
                host.container.removeView(view);
                return;
            default:
                host.container.removeView(view);
        }
    }

    public ViewRemover(CanvasController host, View view, byte action) {
        super();
        this.action = action;
        this.host = host;
        this.view = view;
    }
}
