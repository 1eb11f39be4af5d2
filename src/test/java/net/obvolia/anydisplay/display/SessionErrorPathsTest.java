package net.obvolia.anydisplay.display;

import static net.obvolia.anydisplay.display.DisplaySessionTest.start;
import static net.obvolia.anydisplay.display.DisplaySessionTest.waitFor;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * A display session's ends: a config whose licence lacks the mode's module (module-required, the session
 * stops), the host's busy and usage-revoked, and a host that isn't there (the error, then the
 * screen closes).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorPathsTest {
    /**
     * Shared by session() and tearDown; each session() call replaces it.
     */
    private DesktopHostStandIn host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        // Cleared so a later test in the same JVM does not reach this test's closed port.
        System.clearProperty("anydisplay.host.port");
    }

    private DisplayActivity session(String tier) throws Exception {
        host = new DesktopHostStandIn(0, "Office PC", "machine-1", 1, "", "");
        // Null here stands for a licence without the mirror module; the other tests pass "pro".
        host.tier = tier;
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        return start("mirror");
    }

    private static boolean dialogSays(String text) {
        // With no dialog shown yet this returns false instead of failing on a null dialog.
        return ShadowDialog.getLatestDialog() != null
                && OpenSessionTest.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void configWithoutTheModuleStopsTheSession() throws Exception {
        DisplayActivity activity = session(null);
        waitFor(() -> activity.moduleMissing);
        assertTrue(activity.sessionEnded && activity.configMessage == null);
        assertTrue(dialogSays(activity.getString(R.string.module_required_title)));
        // The activity is expected to finish only after this dismissal.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void busyAndUsageRevokedEndTheSession() throws Exception {
        DisplayActivity busy = session("pro");
        waitFor(() -> busy.configMessage != null);
        host.send("busy", "{}");
        waitFor(busy::isFinishing);
        assertTrue(dialogSays(busy.getString(R.string.server_busy)));
        host.close();

        DisplayActivity revoked = session("pro");
        waitFor(() -> revoked.configMessage != null);
        host.send("usage-revoked", "{}");
        waitFor(revoked::isFinishing);
        assertTrue(revoked.sessionEnded);
    }

    @Test
    public void missingHostShowsTheErrorThenCloses() throws Exception {
        int port;
        // The socket is bound and closed at once, so the port is very likely free and a connect to
        // it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("anydisplay.host.port", String.valueOf(port));
        DisplayActivity activity = start("extend");
        waitFor(activity::isFinishing);
        assertTrue(activity.errorShown);
        assertTrue(dialogSays("Connection refused"));
    }
}
