package unnamed;

import android.net.nsd.NsdManager;

import net.obvolia.anydisplay.ConnectActivity;

/**
 * Runnable posted for the connect activity. kind selects the action, and values above 8 fall
 * through to the default refresh.
 */
public final class ConnectActivityTask implements Runnable {
    public final byte kind;
    public final ConnectActivity activity;

    public ConnectActivityTask(ConnectActivity connectActivity, byte b) {
        this.kind = b;
        this.activity = connectActivity;
    }

    @Override
    public final void run() {
        Object outcome;
        byte b = this.kind;
        ConnectActivity connectActivity = this.activity;
        switch (b) {
            case 0:
                boolean flag = ConnectActivity.staticFlag;
                connectActivity.updateAuthUi();
                connectActivity.refresh(true);
                return;
            case 1:
                // Stops discovery only while discovering and ACTIVE. The state moves to STOPPING
                // before the call, so a second request does nothing.
                if (connectActivity.discovering && connectActivity.connectionState == ConnectState.ACTIVE) {
                    connectActivity.connectionState = ConnectState.STOPPING;
                    try {
                        NsdManager nsdManager = connectActivity.nsdManager;
                        if (nsdManager != null) {
                            nsdManager.stopServiceDiscovery(connectActivity.discoveryListener);
                            outcome = Unit.INSTANCE;
                        } else {
                            outcome = null;
                        }
                    } catch (Throwable th) {
                        outcome = new ResultFailure(th);
                    }
                    // If stopping threw, the state goes back to ACTIVE and a retry is scheduled.
                    if (Results.exceptionOrNull(outcome) != null) {
                        connectActivity.connectionState = ConnectState.ACTIVE;
                        connectActivity.scheduleRetry();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Starts discovery only from IDLE, so nothing happens while discovery is running
                // or stopping.
                if (connectActivity.discovering && connectActivity.connectionState == ConnectState.IDLE) {
                    connectActivity.startDiscovery();
                    return;
                }
                return;
            case 3:
                boolean flag2 = ConnectActivity.staticFlag;
                connectActivity.refreshUpdateDialog();
                return;
            case 4:
                boolean flag3 = ConnectActivity.staticFlag;
                connectActivity.updateLayout();
                return;
            case 5:
                boolean flag4 = ConnectActivity.staticFlag;
                connectActivity.updateColumnLayout();
                return;
            case 6:
                boolean flag5 = ConnectActivity.staticFlag;
                connectActivity.restartDiscovery();
                return;
            // Kinds 6 and 7 do the same thing.
            case 7:
                boolean flag6 = ConnectActivity.staticFlag;
                connectActivity.restartDiscovery();
                return;
            case 8:
                // Restarts only when connectActivity.d.c compares at or above RESUMED.
                if (connectActivity.d.c.compareTo(LifecycleState.RESUMED) >= 0) {
                    connectActivity.restartDiscovery();
                    return;
                }
                return;
            default:
                // Refreshes only when auth is enabled and no camera share is active.
                if (connectActivity.authEnabled && !connectActivity.cameraShareActive) {
                    connectActivity.refresh(true);
                    return;
                }
                return;
        }
    }
}
