package net.obvolia.anydisplay.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;

/**
 * J6: startConnectFlow (from onResume) opens the app's own TCP server and advertises it; the host stand-in's
 * connect-request is answered {"ok":true} for a desktop of the account and
 * same-account-required for a foreign one.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopConnectRequestTest {
    @Test
    public void connectRequestIsAnsweredAsTheAccountDecides() throws Exception {
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        activity.accountMachineIds = Collections.singleton("machine-own");
        assertNotNull(activity.getServerSocket());
        int appPort = activity.getServerSocket().getLocalPort();
        // The server is advertised as _anydisplay-dev._tcp at its port.
        NsdServiceInfo advertised = shadowOf((NsdManager) activity.getSystemService(Context.NSD_SERVICE))
                .getRegisteredServiceInfo(activity.getRegistrationListener());
        assertNotNull(advertised);
        assertTrue(advertised.getServiceType().startsWith("_anydisplay-dev._tcp"));
        assertEquals(appPort, advertised.getPort());

        try (DesktopHostStandIn own = new DesktopHostStandIn(0, "Own PC", "machine-own", 1, "", "");
                DesktopHostStandIn foreign = new DesktopHostStandIn(0, "Other PC", "machine-other", 1, "", "")) {
            assertEquals("{\"ok\":false,\"reason\":\"same-account-required\"}", ask(foreign, appPort));
            assertEquals("{\"ok\":true}", ask(own, appPort));
        }
        WifiDiscoveryTest.stop(activity);
    }

    /** Sends the request from another thread while the main looper runs (an ok goes on to launchHost there). */
    private static String ask(DesktopHostStandIn host, int appPort) throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return host.connectRequest(appPort, "extend");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get(1, TimeUnit.SECONDS);
    }
}
