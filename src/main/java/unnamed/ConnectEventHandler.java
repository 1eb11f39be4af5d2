package unnamed;

import android.net.wifi.p2p.WifiP2pDevice;

import net.obvolia.anydisplay.ConnectActivity;

// Dispatches ConnectActivity callbacks by action code.
public final class ConnectEventHandler implements BackAction {
    public final byte action;
    public final ConnectActivity activity;

    public ConnectEventHandler(ConnectActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * obj is cast by action, so a value of the wrong type throws ClassCastException.
     */
    @Override
    public Object handle(Object obj) {
        byte action = this.action;
        var unit = Unit.INSTANCE;
        var receiver = activity;
        switch (action) {
            case 0 -> {
                RemoteDevice p0 = (RemoteDevice) obj;
                receiver.connectRemote(p0.deviceId);
            }
            case 1 -> {
                String err = (String) obj;
                // A null or blank error, or no Wi-Fi Direct, clears connectSession and launches no
                // probe.
                if (err == null || StringHelpers.isBlank(err) || !receiver.wifiDirectAvailable) {
                    receiver.connectSession = null;
                    return unit;
                }
                Coroutines.launch(receiver.scope, null, new ProbeWifiDirectGroup(receiver, err, null, (byte) 2), 3);
            }
            case 2 -> {
                String p0 = (String) obj;
                // Null or blank values are ignored.
                if (p0 != null && !StringHelpers.isBlank(p0)) {
                    Coroutines.launch(receiver.scope, null, new ProbeWifiDirectGroup(receiver, p0, null, (byte) 0), 3);
                }
            }
            case 3 -> {
                Result result = (Result) obj;
                // Any result schedules the retry task on the UI thread.
                receiver.runOnUiThread(new DiscoveryRetryTask(receiver, (byte) 0));
            }
            case 4 -> {
                LocalRoute route = (LocalRoute) obj;
                ProbeRequest selection = route.selection;
                WifiP2pDevice direct = route.directDevice;
                // retryJob is set before the manager and channel are checked. A missing manager or
                // channel returns silently, but an unset wifiDirect throws.
                if (route.transport == Transport.WIFI_DIRECT && direct != null) {
                    receiver.retryJob = new OwnerInfo(receiver.mode, receiver.modeName);
                    var wd = receiver.wifiDirect;
                    if (wd == null) {
                        CompatUtils.throwUninitializedProperty("wifiDirect");
                        throw null;
                    }
                    var mgr = wd.manager;
                    if (mgr == null) return unit;
                    var ch = wd.channel;
                    if (ch == null) return unit;
                    mgr.requestConnectionInfo(ch, info -> ConnectContext.onConnectionInfo(wd, mgr, ch, direct, info));
                    return unit;
                }
                // Routes other than Wi-Fi Direct connect through the probe only when a selection
                // is present.
                if (selection != null) {
                    receiver.connectProbe(selection, new OwnerInfo(receiver.mode, receiver.modeName));
                }
            }
            // Covers every action above 4.
            default -> {
                ActiveSession p0 = (ActiveSession) obj;
                receiver.runOnUiThread(new TaskRunnable(receiver, p0, (byte) 6));
            }
        }
        return unit;
    }
}
