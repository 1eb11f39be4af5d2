package net.obvolia.anydisplay.remote;

import static net.obvolia.anydisplay.remote.RemoteControlTest.host;
import static net.obvolia.anydisplay.remote.RemoteControlTest.open;
import static net.obvolia.anydisplay.remote.RemoteControlTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import unnamed.CanvasController;
import unnamed.ConfigState;

/**
 * The webcam and remote sessions' error paths: a webcam start the user refuses the camera for, a
 * display-mode switch the host never answers (15 s), a remote session that gets no frame (12 s)
 * and one whose host never sends its config (25 s); the waits run on Robolectric's clock. Over
 * webrtc, the host's first frame keeps the no-video status away.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteErrorsTest {
    @After
    public void tearDown() throws Exception {
        new RemoteControlTest().tearDown();
    }

    @Test
    public void webcamWithoutCameraPermissionAnswersPermissionDenied() throws Exception {
        DisplayActivity activity = WebcamTest.startWebcam();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> host.remote.log.contains("webcam-status error permission-denied"));
        assertTrue(host.remote.log.contains("webcam-status error permission-denied"));
        assertNull(activity.usbWebcam);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void displayModeSwitchTheHostNeverAnswersTimesOut() throws Exception {
        DisplayActivity activity = open("pro", "remote");
        host.remote.answersDisplayMode = false;
        waitFor(() -> activity.remoteOverlay != null);
        CanvasController overlay = activity.remoteOverlay;
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureUpdated(new SurfaceTexture(false));
        overlay.sidebar.monitorButton.performClick();
        ((View) overlay.popupMenu.modeRows.get(1)).performClick();
        waitFor(() -> host.remote.log.contains("remote-display-mode physical unanswered"));
        assertTrue(overlay.inputBlocked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(ConfigState.IDLE, activity.switchState);
        assertFalse(overlay.inputBlocked);
    }

    @Test
    public void noFrameWithin12sShowsNoVideoWithRetryAndClose() throws Exception {
        java.util.List<byte[]> decoded = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> decoded.add(new byte[in.remaining()])));
        DisplayActivity activity = open("pro", "remote");
        waitFor(() -> activity.remoteOverlay != null);
        // The TextureView has its surface, but its callback (which starts the video) never comes.
        activity.binding.textureView.setSurfaceTexture(new SurfaceTexture(false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The status: title, hint, Retry and Close. Retry reconnects: the video starts on that
        // surface, and with no frame drawn the status comes again 12 s later; Close ends the session.
        android.widget.LinearLayout status = activity.remoteOverlay.dialogLayout;
        assertEquals(activity.getString(R.string.rc_status_no_video), ((android.widget.TextView) status.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.rc_status_retry), ((android.widget.TextView) status.getChildAt(2)).getText().toString());
        status.getChildAt(2).performClick();
        waitFor(() -> !decoded.isEmpty());
        assertFalse(decoded.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(activity.remoteOverlay.dialogLayout != status);
        activity.remoteOverlay.dialogLayout.getChildAt(3).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Over webrtc the host's first frame (through the video view's frame listeners) wakes the remote layer. */
    @Test
    public void webrtcFrameKeepsNoVideoAwayAndMonitorRowReachesTheHost() throws Exception {
        android.content.Intent intent = RemoteControlTest.tapRow("pro", "remote");
        host.streamMode = "webrtc";
        DisplayActivity activity = org.robolectric.Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        waitFor(() -> activity.remoteOverlay != null);
        // The host peer's frames reach the video view.
        CanvasController overlay = activity.remoteOverlay;
        waitFor(overlay::isInteractive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(overlay.dialogLayout);
        // The popup's Main screen row, then its Right monitor row.
        overlay.sidebar.monitorButton.performClick();
        ((View) overlay.popupMenu.modeRows.get(1)).performClick();
        waitFor(() -> activity.configMessage.getHeight() == 1080);
        overlay.sidebar.monitorButton.performClick();
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        overlay.popupMenu.card.findViewsWithText(rows, "Right,", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        rows.get(0).performClick();
        waitFor(() -> host.remote.log.contains("select-display display-2"));
        assertTrue(host.remote.log.contains("select-display display-2"));
    }

    @Test
    public void remoteConfigThatNeverComesEndsTheSessionAfter25s() throws Exception {
        android.content.Intent intent = RemoteControlTest.tapRow("pro", "remote");
        // The desktop the session connects to takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("anydisplay.host.port", String.valueOf(silent.getLocalPort()));
            DisplayActivity activity = org.robolectric.Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
            waitFor(() -> activity.webrtcSession.connected);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
            assertFalse(activity.sessionEnded);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.sessionEnded);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(activity.getString(R.string.rc_connect_timeout),
                    ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
    }
}
