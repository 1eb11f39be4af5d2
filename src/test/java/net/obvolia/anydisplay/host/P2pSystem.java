package net.obvolia.anydisplay.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.wifi.x.com.android.internal.util.AsyncChannel;

import org.robolectric.util.ReflectionHelpers;

import net.obvolia.anydisplay.ConnectActivity;

/**
 * The system's side of Wi-Fi P2P for a test. Robolectric's WifiP2pManager shadow hands out a
 * channel that reaches no P2P service, so peer discovery, stopping it and the peer list (which the
 * shadow does not answer) have nowhere to go: this gives the app's Wi-Fi Direct controller a
 * channel to this handler, which answers them as the system service does (discovery also
 * broadcasts PEERS_CHANGED). Connection info and connect stay with the shadow.
 */
public final class P2pSystem extends Handler {
    public final WifiP2pDeviceList peers = new WifiP2pDeviceList();
    private final ConnectActivity activity;

    private P2pSystem(ConnectActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** Call after create and before resume: the channel starts with no group formed. */
    public static P2pSystem attach(ConnectActivity activity) {
        P2pSystem system = new P2pSystem(activity);
        WifiP2pManager manager = activity.wifiDirect.manager;
        WifiP2pManager.Channel channel = new WifiP2pManager.Channel(activity, Looper.getMainLooper(), null, new Binder(), manager);
        AsyncChannel toService = ReflectionHelpers.getField(channel, "mAsyncChannel");
        toService.connected(activity, ReflectionHelpers.getField(channel, "mHandler"), new Messenger(system));
        activity.wifiDirect.channel = channel;
        shadowOf(manager).setConnectionInfo(channel, new WifiP2pInfo());
        return system;
    }

    @Override
    public void handleMessage(Message request) {
        Message reply = Message.obtain();
        reply.arg2 = request.arg2;
        if (request.what == WifiP2pManager.DISCOVER_PEERS) {
            reply.what = WifiP2pManager.DISCOVER_PEERS_SUCCEEDED;
            activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        } else if (request.what == WifiP2pManager.STOP_DISCOVERY) {
            reply.what = WifiP2pManager.STOP_DISCOVERY_SUCCEEDED;
        } else if (request.what == WifiP2pManager.REQUEST_PEERS) {
            reply.what = WifiP2pManager.RESPONSE_PEERS;
            reply.obj = new WifiP2pDeviceList(peers);
        } else {
            return;
        }
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
