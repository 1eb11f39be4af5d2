/*
 * One task class whose byte selects the action, each instance bound to a display activity and the
 * session it was created for. Kind 1 posts a kind 2 task to the UI thread, kind 2 resets the pen
 * controller, and kind 0 reports whether the session is still live.
 */
package unnamed;

import net.obvolia.anydisplay.DisplayActivity;

public final class DisplayCheckTask implements ActionTask {
    public final DisplayActivity activity;
    public final byte disambiguation;
    public final ModeMonitor session;

    public DisplayCheckTask(DisplayActivity displayActivity, ModeMonitor modeMonitor, byte b) {
        this.disambiguation = b;
        this.activity = displayActivity;
        this.session = modeMonitor;
    }

    @Override
    public final Object invoke() {
        SignalingClient signalingClient;
        byte b = this.disambiguation;
        DisplayActivity displayActivity = this.activity;
        ModeMonitor modeMonitor = this.session;
        switch (b) {
            case 0:
                boolean z = true;
                // True only if this session is still the active one, the activity is neither
                // destroyed nor finishing, and a WebRTC session exists and is connected.
                if (displayActivity.activeSession != modeMonitor || displayActivity.destroyed || displayActivity.isFinishing() || displayActivity.isDestroyed() || (signalingClient = displayActivity.webrtcSession) == null || !signalingClient.connected) {
                    z = false;
                }
                return Boolean.valueOf(z);
            case 1:
                int instanceCount = DisplayActivity.instanceCount;
                displayActivity.postToUiThread(new DisplayCheckTask(displayActivity, modeMonitor, (byte) 2));
                return Unit.INSTANCE;
            default:
                // Skipped when a newer session has replaced this one.
                if (displayActivity.activeSession == modeMonitor) {
                    PenInputHandler penInputHandler = displayActivity.penController;
                    if (penInputHandler != null) {
                        penInputHandler.reset();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
