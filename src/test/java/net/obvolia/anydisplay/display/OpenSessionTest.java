package net.obvolia.anydisplay.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * On the hub, the host stand-in's Wi-Fi row, Display tab, Extend, Connect: openTarget,
 * Compatibility.check, requestConnection, launchHost. A desktop with no paid plan gets the
 * module-required answer; one given a paid tier (here, by the test) opens DisplayActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSessionTest {
    /**
     * Created only in tapConnectOnWifiRow, and tearDown closes it with no null check, so every
     * test must go through that helper first.
     */
    private DesktopHostStandIn host;

    @After
    public void tearDown() throws Exception {
        host.close();
        System.clearProperty("anydisplay.host.port");
        System.clearProperty("anydisplay.usb.host");
    }

    @Test
    public void unpaidDesktopGetsTheModuleRequiredAnswer() throws Exception {
        ConnectActivity activity = tapConnectOnWifiRow(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // There is no polling here, so the dialog must already be showing when the helper's final
        // idle returns.
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.module_required_title)));
    }

    @Test
    public void paidDesktopOpensTheSessionScreen() throws Exception {
        ConnectActivity activity = tapConnectOnWifiRow("pro");
        Intent intent = null;
        // Each pass advances the looper clock by 100 ms and sleeps 20 ms, because the host answers
        // on other threads. 500 passes allow about 50 s of looper time and about 10 s of real
        // time.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(intent);
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra("extra_host"));
        assertEquals("extend", intent.getStringExtra("extra_mode"));
        // A Wi-Fi row names no transport (only Wi-Fi Direct does).
        assertNull(intent.getStringExtra("extra_transport"));
        assertTrue(intent.getBooleanExtra("extra_is_pro", false));
        assertTrue(intent.getBooleanExtra("extra_is_ad_free", false));
        // The default is true, so this passes only if the app puts an explicit false in the extra.
        assertFalse(intent.getBooleanExtra("extra_host_supports_orientation", true));
    }

    /** The hub finds the stand-in over NSD; with Extend (the Display tab's default), the row's Connect. */
    private ConnectActivity tapConnectOnWifiRow(String tier) throws Exception {
        host = new DesktopHostStandIn(0, "Office PC", "machine-1", 1, "", "");
        host.tier = tier;
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        System.setProperty("anydisplay.usb.host", "127.0.0.2");
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Must match the "mid" attribute set below for the resolved host to belong to this
        // account.
        activity.accountMachineIds = Collections.singleton("machine-1");
        NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Office PC");
        found.setServiceType("_anydisplay._tcp");
        // onServiceFound comes before the host, port and attributes are set. The resolve listener
        // fetched below is the one registered for this same NsdServiceInfo after it was found.
        shadowOf(nsd).getDiscoveryListeners("_anydisplay._tcp").get(0).onServiceFound(found);
        found.setHost(InetAddress.getLoopbackAddress());
        found.setPort(host.port());
        found.setAttribute("mid", "machine-1");
        found.setAttribute("login", "1");
        found.setAttribute("ip", "127.0.0.1");
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(found);
        View row = null;
        // If no matching row appears within 500 passes, row stays null and the click below fails
        // the test with a NullPointerException.
        for (int i = 0; i < 500 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            row = rowOf(activity.findViewById(R.id.primaryList), "Office PC");
            Thread.sleep(20);
        }
        row.findViewById(R.id.rowConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View rowOf(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Requiring a rowConnect descendant skips views that show the name but have no Connect
            // button.
            if (hasText(row, name) && row.findViewById(R.id.rowConnect) != null) return row;
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        // Matches by substring and searches depth-first, so any TextView whose text contains the
        // name counts, including one nested deep in the row.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
