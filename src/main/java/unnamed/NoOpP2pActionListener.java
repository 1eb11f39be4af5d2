/*
 * Wi-Fi P2P action listener whose callbacks change no state: onFailure only reads
 * ConnectActivity.permissionRequested into a local, and onSuccess is empty.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import net.obvolia.anydisplay.ConnectActivity;

public final class NoOpP2pActionListener implements WifiP2pManager.ActionListener {
    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public final void onFailure(int reason) {
        boolean z = ConnectActivity.permissionRequested;
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public final void onSuccess() {
    }
}
