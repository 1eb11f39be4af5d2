package unnamed;

/**
 * The connection chip's refresh: it updates the stats and runs again a second later while the
 * chip is attached (CanvasController posts it once and removes it on dispose).
 */
public final class TaskRunnable2 implements Runnable {
    public final ConnectionStatsOverlay overlay;
    public final byte kind;

    public TaskRunnable2(ConnectionStatsOverlay overlay, byte kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ConnectionStatsOverlay overlay = this.overlay;
        if (!overlay.attached || overlay.released) {
            return;
        }
        overlay.updateStats();
        overlay.handler.postDelayed(this, 1000L);
    }
}
