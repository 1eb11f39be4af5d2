package net.obvolia.anydisplay.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.settings.SettingsTest;

/** Error paths of the update check and Wi-Fi Direct: no update feed, and a Wi-Fi Direct peer that is no desktop. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
    /** With no update server answering, no update dialog shows and a connect goes on (to the licence gate). */
    @Test
    public void missingUpdateFeedLetsConnectsGoOn() throws Exception {
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        WifiDiscoveryTest.waitFor(activity::getUpdateCheckDone);
        assertTrue(activity.getUpdateCheckDone());
        assertNull(ShadowDialog.getLatestDialog());

        activity.requestConnection("127.0.0.2", false, false, "wifi", "extend");
        WifiDiscoveryTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(SettingsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.module_required_title)));
        WifiDiscoveryTest.stop(activity);
    }

    /** A peer without the app's vendor element gets no Wi-Fi Direct row. */
    @Test
    public void peerWithoutVendorElementIsNotListed() throws Exception {
        ActivityController<ConnectActivity> controller = WifiDirectTest.create();
        ConnectActivity activity = controller.get();
        P2pSystem.attach(activity).peers.update(WifiDirectTest.desktop("Printer", "machine-p2p", false));
        controller.start().postCreate(null).resume().visible();
        activity.accountMachineIds = java.util.Collections.singleton("machine-p2p");
        activity.binding.wifiDirectButton.performClick();
        WifiDiscoveryTest.idle(Duration.ofMillis(500));
        assertTrue(activity.getWifiDirectHosts().isEmpty());
        assertNull(WifiDirectTest.route(activity));
        WifiDiscoveryTest.stop(activity);
    }
}
