package net.obvolia.anydisplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.host.WifiDiscoveryTest;
import update.UpdateStub;

/**
 * At start the hub asks the update stand-in (policy API and CDN latest.json) and compares with
 * build 190600: an optional release is offered and its button opens the download; a forced one
 * stays up and blocks every connect.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private UpdateStub feed;

    @After
    public void tearDown() {
        if (feed != null) feed.stop();
        // The update state is the app's static DEFAULT_PROFILE: the next test starts without it.
        ConnectActivity.DEFAULT_PROFILE.setAction(null);
        ConnectActivity.DEFAULT_PROFILE.getData().setAction(null);
        ConnectActivity.DEFAULT_PROFILE.getData().getData().clear();
    }

    @Test
    public void optionalUpdateOpensTheDownload() throws Exception {
        feed = new UpdateStub(port(), 190700, "19.7.0", 0, "optional");
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        AlertDialog dialog = updateDialog();
        assertTrue(message(dialog).contains("19.7.0"));
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(feed.baseUrl() + "/any-display/nogms/anydisplay-19.7.0.apk", view.getDataString());
        WifiDiscoveryTest.stop(activity);
    }

    @Test
    public void forcedUpdateBlocksConnects() throws Exception {
        feed = new UpdateStub(port(), 190800, "19.8.0", 190800, "force");
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        AlertDialog dialog = updateDialog();
        assertTrue(message(dialog).contains("19.8.0"));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());

        // A connect stops at the forced update: no session and no licence answer.
        ShadowDialog.reset();
        activity.requestConnection("127.0.0.2", false, false, "wifi", "extend");
        for (int i = 0; i < 10; i++) {
            WifiDiscoveryTest.idle(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        WifiDiscoveryTest.stop(activity);
    }

    /** The port of the update servers' setting, where the stand-in is started. */
    static int port() {
        return URI.create(System.getProperty("anydisplay.update.base")).getPort();
    }

    static AlertDialog updateDialog() throws InterruptedException {
        WifiDiscoveryTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
