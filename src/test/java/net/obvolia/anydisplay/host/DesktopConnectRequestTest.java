package net.obvolia.anydisplay.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.SignInTest;
import unnamed.AppAuth;
import unnamed.AuthSettings;

/**
 * startConnectFlow (from onResume) opens the app's own TCP server and advertises it; the host stand-in's
 * connect-request is answered {"ok":true} for a desktop of the account and
 * same-account-required for a foreign one. By Intent (onNewIntent), a signed-in account whose
 * licence grants the mode's module gets the USB session; the modules are given here, past the
 * licence stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopConnectRequestTest {
    @BeforeClass
    public static void startStandIns() throws Exception {
        SignInTest.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        SignInTest.stopStandIns();
    }

    /** The licence answer for the signed-in account, given by the test: the display module only. */
    @Implements(value = AppAuth.class, isInAndroidSdk = false)
    public static class DisplayLicence {
        @Implementation
        protected AuthSettings fetchLicense(String method, String token) {
            return new AuthSettings(true, "basic", true, Collections.emptySet(), Collections.singleton("display"));
        }
    }

    @Test
    @Config(instrumentedPackages = "unnamed.AppAuth", shadows = DisplayLicence.class)
    public void intentRequestOpensTheUsbSessionWhenTheLicenceGrantsTheMode() throws Exception {
        SignInTest.auth.addUser("dee@example.com", "pw-dee");
        ActivityController<ConnectActivity> hub = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = hub.get();
        SignInTest.signInByEmail(activity, "dee@example.com", "pw-dee");
        Intent request = new Intent(activity, ConnectActivity.class).putExtra("anydisplay_desktop_request", true)
                .putExtra("anydisplay_machine_id", "machine-usb").putExtra("anydisplay_tier", "pro");
        // Webcam needs a module the licence lacks: the request is dropped.
        hub.newIntent(new Intent(request).putExtra("anydisplay_mode", "webcam"));
        SignInTest.waitFor(() -> !activity.accountLoading && activity.getPendingProfile() == null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Extend (the default mode) needs display: the session opens on the USB address.
        hub.newIntent(request);
        SignInTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(activity.getUsbHost(), session.getStringExtra("extra_host"));
        assertEquals("usb", session.getStringExtra("extra_transport"));
        assertEquals("extend", session.getStringExtra("extra_mode"));
        WifiDiscoveryTest.stop(activity);
    }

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
