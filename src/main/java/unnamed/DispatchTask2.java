/*
 * Runs one of two actions on a DisplaySession, chosen by the byte code passed to the constructor.
 * Codes 0, 1, 3 and 4 restart the session by calling reset() and then setRunning(true), but only
 * while it is not stopped. Codes 2 and 5, and any other value, call stop() on the session's
 * pipeline instead.
 */
package unnamed;

public final class DispatchTask2 implements Runnable {
    public final byte switching;
    public final DisplaySession controller;

    public DispatchTask2(DisplaySession displaySession, byte b) {
        this.switching = b;
        this.controller = displaySession;
    }

    @Override
    public final void run() {
        switch (this.switching) {
            case 0: {
                DisplaySession session = this.controller;
                // The stopped check keeps a task that runs after the session was stopped from
                // resetting it and marking it running again.
                if (!session.stopped) {
                    session.reset();
                    session.setRunning(true);
                }
                break;
            }
            case 1: {
                DisplaySession manager = this.controller;
                if (!manager.stopped) {
                    manager.reset();
                    manager.setRunning(true);
                }
                break;
            }
            case 2: {
                // Stopping goes straight to the pipeline and does not consult the stopped flag.
                this.controller.pipeline.stop();
                break;
            }
            case 3: {
                DisplaySession session = this.controller;
                if (!session.stopped) {
                    session.reset();
                    session.setRunning(true);
                }
                break;
            }
            case 4: {
                DisplaySession session = this.controller;
                if (!session.stopped) {
                    session.reset();
                    session.setRunning(true);
                }
                break;
            }
            case 5: {
                this.controller.pipeline.stop();
                break;
            }
            default: {
                this.controller.pipeline.stop();
                break;
            }
        }
    }
}
