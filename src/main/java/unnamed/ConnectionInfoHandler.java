package unnamed;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.net.InetAddress;

import net.obvolia.anydisplay.ConnectActivity;

public final class ConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {
    public final Object target;
    public final byte kind;

    public ConnectionInfoHandler(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        // kind 0 probes the group owner from ConnectActivity; any other kind reports the address
        // to a BackAction.
        switch (kind) {
            case 0:
            {
                ConnectContext connectContext = (ConnectContext) target;

                // Without a formed group nothing happens.
                if (info.groupFormed) {
                    String host = null;
                    final InetAddress groupOwnerAddress = info.groupOwnerAddress;
                    if (groupOwnerAddress != null) {
                        host = groupOwnerAddress.getHostAddress();
                    }

                    // A missing or blank address starts no probe.
                    if (host != null && !StringUtils.isBlank(host)) {
                        ConnectActivity activity = ((ConnectActivity) connectContext.callback.context);
                        CompatUtils.startCoroutine(activity.scope, null, new ProbeWifiDirectGroup(activity, host, null, (byte) 1), 3);
                    } else {
                        boolean permissionGranted = ConnectActivity.permissionRequested;
                    }
                }
                return;
            }
            default:
            {
                BackAction backAction = (BackAction) target;
                String host = null;
                // The host is null when no group is formed or the owner address is unknown.
                if (!info.groupFormed) {
                    info = null;
                }
                if (info != null) {
                    InetAddress groupOwnerAddress = info.groupOwnerAddress;
                    if (groupOwnerAddress != null) {
                        host = groupOwnerAddress.getHostAddress();
                    }
                }
                backAction.onGroupOwnerAddress(host);
                return;
            }
        }
    }
}
