/*
 * Runnable that performs one ConnectActivity action chosen by the kind byte at construction. The
 * actions are: refreshing the auth UI, stopping or starting network service discovery, refreshing
 * the update dialog or layouts, or restarting discovery. Starting and stopping discovery are both
 * guarded by the activity's discovering flag and connectionState, so each acts only from its
 * matching state (ACTIVE to stop, IDLE to start).
 */
package unnamed;

import android.net.nsd.NsdManager;

import androidx.lifecycle.Lifecycle;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectActivityTask implements Runnable {
    public final byte kind;
    public final ConnectActivity activity;

    public ConnectActivityTask(ConnectActivity connectActivity, byte b) {
        this.kind = b;
        this.activity = connectActivity;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        ConnectActivity connectActivity = this.activity;
        switch (b) {
            case 0:
                connectActivity.updateAuthUi();
                connectActivity.refresh(true);
                return;
            case 1:
                // Stops discovery only when it is active. The state moves to STOPPING before
                // NsdManager is called.
                if (connectActivity.discovering && connectActivity.connectionState == ServiceState.ACTIVE) {
                    connectActivity.connectionState = ServiceState.STOPPING;
                    try {
                        NsdManager nsdManager = connectActivity.nsdManager;
                        if (nsdManager != null) {
                            nsdManager.stopServiceDiscovery(connectActivity.discoveryListener);
                        }
                    } catch (Throwable th) {
                        connectActivity.connectionState = ServiceState.ACTIVE;
                        connectActivity.scheduleRetry();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (connectActivity.discovering && connectActivity.connectionState == ServiceState.IDLE) {
                    connectActivity.beginServiceDiscovery();
                    return;
                }
                return;
            case 3:
                connectActivity.refreshUpdateDialog();
                return;
            case 4:
                connectActivity.updateLayout();
                return;
            case 5:
                connectActivity.updateColumnLayout();
                return;
            case 6:
                connectActivity.restartDiscovery();
                return;
            // Kinds 6 and 7 are identical and restart without any lifecycle check.
            case 7:
                connectActivity.restartDiscovery();
                return;
            case 8:
                // Restarts only while the activity is resumed.
                if (connectActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    connectActivity.restartDiscovery();
                    return;
                }
                return;
            // Any kind not matched above refreshes only when auth is enabled and no camera share
            // is active.
            default:
                if (connectActivity.authEnabled && !connectActivity.cameraShareActive) {
                    connectActivity.refresh(true);
                    return;
                }
                return;
        }
    }
}
