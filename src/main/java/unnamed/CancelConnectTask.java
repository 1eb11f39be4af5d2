package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import net.obvolia.anydisplay.ConnectActivity;

public final class CancelConnectTask implements Runnable {
    public final int expectedGeneration;
    public final ConnectContext owner;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;


    public CancelConnectTask(int expectedGeneration, ConnectContext owner, WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel) {
        this.expectedGeneration = expectedGeneration;
        this.owner = owner;
        this.manager = wifiP2pManager;
        this.channel = channel;
    }

    @Override
    public final void run() {
        int generation = this.owner.connectGeneration;
        // A task created for an older connectGeneration, or one that runs after the connect has
        // finished, does nothing.
        if (this.expectedGeneration == generation && owner.connectPending) {
            // Cleared before cancelling so a second run of this task is a no-op.
            owner.connectPending = false;
            // No action listener, so the outcome of the cancel is not observed.
            manager.cancelConnect(channel, null);
            boolean dummy = ConnectActivity.debugEnabled;
        }
    }
}
