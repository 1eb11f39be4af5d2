package net.obvolia.anydisplay.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import unnamed.Transport;

/**
 * While the host stand-in answers the probe on the USB address, ServerRefreshCoroutine (each
 * second) shows the USB row; when the stand-in stops, the row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDirectTest {
    private DesktopHostStandIn host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        System.clearProperty("anydisplay.host.port");
    }

    @Test
    public void usbRowFollowsTheHost() throws Exception {
        host = new DesktopHostStandIn(0, "Desk PC", "machine-usb", 1, "", "");
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        activity.accountMachineIds = Collections.singleton("machine-usb");

        waitForTicks(() -> usbListed(activity));
        assertTrue(usbListed(activity));
        assertTrue(activity.getUsbConnected());

        host.close();
        waitForTicks(() -> !usbListed(activity));
        assertFalse(usbListed(activity));
        WifiDiscoveryTest.stop(activity);
    }

    static boolean usbListed(ConnectActivity activity) {
        return activity.getLocalDevices().stream().anyMatch(group -> group.name.equals("Desk PC")
                && group.items.stream().anyMatch(route -> route.transport == Transport.USB && route.available));
    }

    /** Moves the refresh loop on a second at a time while its probes answer on the IO threads. */
    static void waitForTicks(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            WifiDiscoveryTest.idle(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }
}
