/*
 * Receives Wi-Fi Direct connection info and acts on it according to kind. With kind 0, target is a
 * WifiDirectController whose context is a ConnectActivity, which is asked to probe the group
 * owner's address. Any other kind treats target as a callback that receives the group owner's host
 * address or null. A target that does not match its kind fails with ClassCastException.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.net.InetAddress;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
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
        // to a callback.
        switch (kind) {
            case 0:
            {
                WifiDirectController connectContext = (WifiDirectController) target;

                // When no group has formed, kind 0 does nothing.
                if (info.groupFormed) {
                    String host = null;
                    final InetAddress groupOwnerAddress = info.groupOwnerAddress;
                    if (groupOwnerAddress != null) {
                        host = groupOwnerAddress.getHostAddress();
                    }

                    // A missing or blank host address means the probe is skipped.
                    if (host != null && !StringsKt.isBlank(host)) {
                        ConnectActivity activity = ((ConnectActivity) connectContext.context);
                        activity.probeGroupOwner((byte) 1, host);
                    } else {
                        boolean permissionGranted = ConnectActivity.permissionRequested;
                    }
                }
                return;
            }
            default:
            {
                Function1<String, ?> backAction = (Function1<String, ?>) target;
                String host = null;
                // Clearing info when no group has formed means the callback gets null, just as it
                // does when the owner address is unknown.
                if (!info.groupFormed) {
                    info = null;
                }
                if (info != null) {
                    InetAddress groupOwnerAddress = info.groupOwnerAddress;
                    if (groupOwnerAddress != null) {
                        host = groupOwnerAddress.getHostAddress();
                    }
                }
                backAction.invoke(host);
                return;
            }
        }
    }
}
