package net.obvolia.anydisplay.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import unnamed.LocalRoute;
import unnamed.Transport;

/**
 * A desktop found by the NSD browse of _anydisplay._tcp and resolved is probed (the host
 * stand-in answers; a resolve refused while another runs is asked again), passes
 * SameAccountWifiFilter and shows in the Wi-Fi list; a foreign desktop
 * is dropped; a changed record shows its new name; a lost service leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDiscoveryTest {
    private DesktopHostStandIn host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        System.clearProperty("anydisplay.host.port");
        System.clearProperty("anydisplay.usb.host");
    }

    @Test
    public void foundDesktopIsListedAndLostOneLeaves() throws Exception {
        host = new DesktopHostStandIn(0, "Office PC", "machine-1", 1, "", "");
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        // No desktop on the USB cable in this run: the USB probe goes to an address nobody listens on.
        System.setProperty("anydisplay.usb.host", "127.0.0.2");
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = controller.get();
        // The signed-in account's machines (as loadAccount fills them) hold the desktop's machine id.
        activity.accountMachineIds = Collections.singleton("machine-1");

        NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        NsdManager.DiscoveryListener browse = shadowOf(nsd).getDiscoveryListeners("_anydisplay._tcp").get(0);
        // A desktop of another account (its TXT machine id is not the account's) is dropped.
        resolve(nsd, browse, service("Neighbour PC", "machine-2"));
        Thread.sleep(300);
        idle(Duration.ofMillis(500));
        assertTrue(activity.deviceList.isEmpty());

        // Found while another service resolves: NSD before Android 14 refuses the resolve, and it is asked again.
        NsdServiceInfo office = service("Office PC", "machine-1");
        browse.onServiceFound(office);
        shadowOf(nsd).getResolveListeners(office).get(0).onResolveFailed(office, NsdManager.FAILURE_ALREADY_ACTIVE);
        idle(Duration.ofMillis(500));
        assertEquals(2, shadowOf(nsd).getResolveListeners(office).size());
        resolved(nsd, office);
        waitFor(() -> !activity.deviceList.isEmpty());
        idle(Duration.ofMillis(500));

        assertEquals(1, activity.deviceList.size());
        assertEquals("Office PC", activity.deviceList.get(0).name);
        assertEquals("127.0.0.1", activity.deviceList.get(0).host);
        assertTrue(wifiListed(activity, "Office PC"));

        // The same desktop's record comes again under another name: its row shows the new name.
        resolve(nsd, browse, service("Office PC 2", "machine-1"));
        waitFor(() -> activity.deviceList.get(0).name.equals("Office PC 2"));
        idle(Duration.ofMillis(500));
        assertEquals(1, activity.deviceList.size());
        assertTrue(wifiListed(activity, "Office PC 2") && !wifiListed(activity, "Office PC"));

        browse.onServiceLost(service("Office PC 2", "machine-1"));
        idle(Duration.ofSeconds(3));
        assertTrue(activity.deviceList.isEmpty());
        assertTrue(activity.getLocalDevices().isEmpty());
        stop(activity);
    }

    private static NsdServiceInfo service(String name, String machineId) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_anydisplay._tcp");
        return info;
    }

    /** As NSD does: found, then resolved with the host's address, port and TXT record. */
    private void resolve(NsdManager nsd, NsdManager.DiscoveryListener browse, NsdServiceInfo found) throws Exception {
        browse.onServiceFound(found);
        resolved(nsd, found);
    }

    private void resolved(NsdManager nsd, NsdServiceInfo found) {
        java.util.List<NsdManager.ResolveListener> resolvers = shadowOf(nsd).getResolveListeners(found);
        NsdManager.ResolveListener resolver = resolvers.get(resolvers.size() - 1);
        found.setHost(InetAddress.getLoopbackAddress());
        found.setPort(host.port());
        found.setAttribute("mid", found.getServiceName().startsWith("Office PC") ? "machine-1" : "machine-2");
        found.setAttribute("login", "1");
        found.setAttribute("ip", "127.0.0.1");
        resolver.onServiceResolved(found);
    }

    /**
     * Ends the activity's loops (USB refresh, own server). Not through onPause: Robolectric's
     * WifiP2pManager has no channel for stopPeerDiscovery.
     */
    public static void stop(ConnectActivity activity) throws Exception {
        kotlinx.coroutines.CoroutineScopeKt.cancel(activity.coroutineScope, null);
        if (activity.getServerSocket() != null) activity.getServerSocket().close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean wifiListed(ConnectActivity activity, String name) {
        return activity.getLocalDevices().stream().anyMatch(group -> group.name.equals(name)
                && group.items.stream().anyMatch(route -> route.transport == Transport.WIFI && route.available));
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the main looper run while the probes on the IO threads answer. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
