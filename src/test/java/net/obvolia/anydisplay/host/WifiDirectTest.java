package net.obvolia.anydisplay.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import unnamed.LocalRoute;
import unnamed.Transport;
import unnamed.WifiDirectController;

/**
 * With Wi-Fi Direct on (Android 13+, NEARBY_WIFI_DEVICES granted), a desktop peer that
 * publishes the app's vendor element becomes the Wi-Fi Direct row; tapping it joins the desktop's
 * group, the group owner (the host stand-in on this machine) is probed and the row is opened with
 * transport wifi-direct: the session Intent, for a host given a paid tier by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    private DesktopHostStandIn host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        System.clearProperty("anydisplay.host.port");
        System.clearProperty("anydisplay.usb.host");
    }

    @Test
    public void peerBecomesARowAndConnects() throws Exception {
        host = new DesktopHostStandIn(0, "Studio PC", "machine-p2p", 1, "", "");
        host.tier = "pro";
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        System.setProperty("anydisplay.usb.host", "127.0.0.2");
        ActivityController<ConnectActivity> controller = create();
        ConnectActivity activity = controller.get();
        P2pSystem.attach(activity).peers.update(desktop("Studio PC", "machine-p2p", true));
        controller.start().postCreate(null).resume().visible();
        // The account's machines, once the signed-out hub's resume has cleared them.
        activity.accountMachineIds = Collections.singleton("machine-p2p");

        activity.binding.wifiDirectButton.performClick();
        WifiDiscoveryTest.idle(Duration.ofMillis(500));
        LocalRoute route = route(activity);
        assertEquals("wifi-direct", route.selection.transport);
        assertEquals("Studio PC", route.selection.name);

        // The user taps the row; the phone asks to join, the system forms the group with the
        // desktop as owner (this machine) and tells the app.
        activity.binding.primaryList.findViewHolderForAdapterPosition(0).itemView.performClick();
        WifiDiscoveryTest.idle(Duration.ofMillis(500));
        assertTrue(activity.wifiDirect.connectPending);
        assertNull(ShadowDialog.getLatestDialog());
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        group.groupOwnerAddress = InetAddress.getLoopbackAddress();
        shadowOf(activity.wifiDirect.manager).setConnectionInfo(activity.wifiDirect.channel, group);
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, group));
        Intent[] started = new Intent[1];
        WifiDiscoveryTest.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("127.0.0.1", activity.getConnectorTask().host);
        assertEquals("Studio PC", activity.getConnectorTask().name);
        assertEquals("wifi-direct", started[0].getStringExtra("extra_transport"));
        assertEquals("127.0.0.1", started[0].getStringExtra("extra_host"));
        WifiDiscoveryTest.stop(activity);
    }

    static ActivityController<ConnectActivity> create() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        shadowOf(app).grantPermissions("android.permission.NEARBY_WIFI_DEVICES");
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).create();
        return controller;
    }

    /** A desktop peer; with [marked], its vendor element (OUI, type, marker, plan, flag, tag) names it. */
    static WifiP2pDevice desktop(String name, String machineId, boolean marked) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = "02:00:00:00:00:01";
        ByteArrayOutputStream element = new ByteArrayOutputStream();
        element.writeBytes(new byte[] {0x02, 0x00, 0x00, 0x01});
        if (marked) element.writeBytes(WifiDirectController.INFO_MARKER);
        byte[] tag = machineId.getBytes(StandardCharsets.UTF_8);
        element.writeBytes(new byte[] {0, 1, (byte) tag.length});
        element.writeBytes(tag);
        device.setVendorElements(Collections.singletonList(new ScanResult.InformationElement(221, 0, element.toByteArray())));
        return device;
    }

    static LocalRoute route(ConnectActivity activity) {
        return activity.getLocalDevices().stream().flatMap(group -> group.items.stream())
                .filter(r -> r.transport == Transport.WIFI_DIRECT && r.available).findFirst().orElse(null);
    }
}
