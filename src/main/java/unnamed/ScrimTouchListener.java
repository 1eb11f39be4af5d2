package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** A touch outside the open connection details (on the scrim behind them) closes them. */
public final class ScrimTouchListener implements View.OnTouchListener {
    public final ConnectionStatsOverlay overlay;
    public final byte kind;

    public ScrimTouchListener(ConnectionStatsOverlay overlay, byte kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            overlay.setExpanded(false);
        }
        // The scrim takes the whole gesture, so nothing behind it sees the touch.
        return true;
    }
}
