/*
 * Runs one Wi-Fi Direct connect attempt. If its networkId no longer equals the controller's
 * connectGeneration, it does nothing, so attempts left over from an older request die out.
 * Otherwise it calls WifiP2pManager.connect with the stored config and a new ConnectListener.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;

public final class ConnectAttempt implements Runnable {
    public final WifiDirectController owner;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public final WifiP2pConfig config;
    public final int networkId;
    public final int attempt;

    public ConnectAttempt(int networkId, int attempt, WifiDirectController owner, WifiP2pConfig config, WifiP2pManager.Channel channel, WifiP2pManager manager) {
        this.owner = owner;
        this.manager = manager;
        this.channel = channel;
        this.config = config;
        this.networkId = networkId;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        int nextAttempt = this.attempt + 1;
        WifiDirectController connector = this.owner;
        int currentId = connector.connectGeneration;
        int id = this.networkId;
        // a newer connection request has replaced this one
        if (id != currentId) {
            return;
        }
        WifiP2pConfig wifiP2pConfig = this.config;
        WifiP2pManager.Channel p2pChannel = this.channel;
        WifiP2pManager wifiP2pManager = this.manager;
        // The listener gets the same id, config, channel and manager plus attempt + 1, so attempt
        // 0 hands on 1 and the count grows by one per run.
        wifiP2pManager.connect(p2pChannel, wifiP2pConfig, new ConnectListener(id, nextAttempt, connector, wifiP2pConfig, p2pChannel, wifiP2pManager));
    }
}
