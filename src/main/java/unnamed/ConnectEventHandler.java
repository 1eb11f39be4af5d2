/*
 * One Function1 class serves several ConnectActivity callbacks; the action byte fixed in the
 * constructor picks how the argument is cast and handled, and every branch returns Unit. Action 0
 * connects by device id, 1 and 2 probe a group owner from a string, 3 posts a UI task, 4 opens a
 * local route, and any other byte treats the argument as a WebSocket handed to the UI thread.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pDevice;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import net.obvolia.anydisplay.ConnectActivity;

import okhttp3.WebSocket;

// Dispatches ConnectActivity callbacks by action code.
public final class ConnectEventHandler implements Function1<Object, Object> {
    public final byte action;
    public final ConnectActivity activity;

    public ConnectEventHandler(ConnectActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        return handle(obj);
    }

    public Object handle(Object obj) {
        byte action = this.action;
        var unit = Unit.INSTANCE;
        var receiver = activity;
        switch (action) {
            case 0 -> {
                // An argument of the wrong type for the action throws ClassCastException.
                RemoteDevice p0 = (RemoteDevice) obj;
                receiver.connectAnywhere(p0.deviceId);
            }
            case 1 -> {
                String err = (String) obj;
                // A null or blank error, or no Wi-Fi Direct, clears connectorTask and launches no
                // probe.
                if (err == null || StringsKt.isBlank(err) || !receiver.getWifiDirectEnabled()) {
                    receiver.setConnectorTask(null);
                    return unit;
                }
                // Probe kind 2 on this path; case 2 uses kind 0.
                receiver.probeGroupOwner((byte) 2, err);
            }
            case 2 -> {
                // Unlike case 1, a null or blank string is ignored without clearing connectorTask.
                String p0 = (String) obj;
                if (p0 != null && !StringsKt.isBlank(p0)) {
                    receiver.probeGroupOwner((byte) 0, p0);
                }
            }
            case 3 -> {
                Result result = (Result) obj;
                // runOnUiThread lets this callback arrive on any thread.
                receiver.runOnUiThread(new ConnectActivityTask(receiver, (byte) 0));
            }
            case 4 -> {
                LocalRoute route = (LocalRoute) obj;
                HostInfo selection = route.selection;
                WifiP2pDevice direct = route.directDevice;
                // The target is set before the manager and channel are checked. A missing manager or
                // channel returns silently, but an unset wifiDirect throws.
                if (route.transport == Transport.WIFI_DIRECT && direct != null) {
                    receiver.setDialogController(new MenuTarget(receiver.mode, receiver.getConnectionMode()));
                    var wd = receiver.wifiDirect;
                    if (wd == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("wifiDirect");
                        throw null;
                    }
                    var mgr = wd.manager;
                    if (mgr == null) return unit;
                    var ch = wd.channel;
                    if (ch == null) return unit;
                    // Asynchronous: the listener passes the info on with the captured manager,
                    // channel and device.
                    mgr.requestConnectionInfo(ch, info -> WifiDirectController.onConnectionInfo(wd, mgr, ch, direct, info));
                    return unit;
                }
                // Reached for other transports or when the Wi-Fi Direct device is null; a null
                // selection does nothing.
                if (selection != null) {
                    receiver.openTarget(selection, new MenuTarget(receiver.mode, receiver.getConnectionMode()));
                }
            }
            default -> {
                WebSocket p0 = (WebSocket) obj;
                // TaskRunnable kind 6 gets the socket and runs on the UI thread.
                receiver.runOnUiThread(new TaskRunnable(receiver, p0, (byte) 6));
            }
        }
        return unit;
    }
}
