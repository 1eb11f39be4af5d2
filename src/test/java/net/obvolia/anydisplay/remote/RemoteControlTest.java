package net.obvolia.anydisplay.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import unnamed.CanvasController;
import unnamed.DisplaySession;

/**
 * J9 on a tablet (the rail shows the monitor tabs): the session opened with the Intent launchHost
 * builds for a desktop the test gives the pro tier. A tap on the picture, a letter typed on the
 * soft keyboard and the key strip's Esc reach the host stand-in as desktop-input; the display popup asks for the
 * computer's own screen and the Right tab for its second monitor, and each new config of the host
 * sizes the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class RemoteControlTest {
    static DesktopHostStandIn host;
    static ActivityController<DisplayActivity> session;

    @After
    public void tearDown() throws Exception {
        host.close();
        System.clearProperty("anydisplay.host.port");
        DisplaySession.current = null;
    }

    @Test
    public void inputAndMonitorSwitchReachTheHost() throws Exception {
        DisplayActivity activity = open("pro", "remote");
        waitFor(() -> activity.remoteOverlay != null);
        CanvasController overlay = activity.remoteOverlay;
        // A frame of the host's picture drawn (the TextureView tells its listener) makes the controls usable.
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureUpdated(new SurfaceTexture(false));
        long t = SystemClock.uptimeMillis();
        overlay.touchLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        overlay.touchLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 200, 0));
        overlay.sidebar.keyboardButton.performClick();
        overlay.inputWrapper.onCreateInputConnection(new EditorInfo()).commitText("a", 1);
        ((ViewGroup) overlay.toolbar.keysRow).getChildAt(0).performClick();
        waitFor(() -> host.remote.log.contains("input ku Escape"));
        assertTrue(host.remote.log.containsAll(java.util.Arrays.asList("input md 0", "input mu 0", "input txt a", "input kd Escape")));

        // The display popup's physical-screen row: the host shows its own monitor at its size.
        overlay.sidebar.monitorButton.performClick();
        ((View) overlay.popupMenu.modeRows.get(1)).performClick();
        waitFor(() -> activity.configMessage.getHeight() == 1080);
        assertTrue(host.remote.log.contains("remote-display-mode physical"));
        assertEquals(1920, activity.configMessage.getWidth());
        View right = tab(activity, "Right");
        right.performClick();
        waitFor(() -> activity.configMessage.getWidth() == 1280);
        assertTrue(host.remote.log.contains("select-display display-2"));
        assertEquals("display-2", overlay.selectedDisplayId);
        assertTrue(tab(activity, "Right").isSelected());
        assertTrue(activity.binding.summary.getText().toString().contains("1280 × 1024"));
    }

    /**
     * J20: the first remote config starts RemoteSessionService (started here as the system would):
     * foreground with its notification on channel remote_session, wake and Wi-Fi locks held; the
     * notification opens the session again, and its Stop action ends the session as back does.
     */
    @Test
    public void sessionServiceKeepsTheSessionAndItsStopEndsIt() throws Exception {
        DisplayActivity activity = open("pro", "remote");
        waitFor(() -> activity.remoteSession != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<RemoteSessionService> service = Robolectric.buildService(RemoteSessionService.class, started)
                .create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("remote_session", notification.getChannelId());
        assertTrue(service.get().wakeLock.isHeld() && service.get().wifiLock.isHeld());
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DisplayActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("remote", back.getStringExtra("extra_mode"));

        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(activity.isFinishing() && activity.sessionEnded);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(DisplaySession.current);
    }

    /**
     * Starts the hub, then the session screen from the Intent its launchHost builds for the host
     * stand-in on the USB address, which the test gives [tier] (null: no paid plan).
     */
    static DisplayActivity open(String tier, String mode) throws Exception {
        host = new DesktopHostStandIn(0, "Desk PC", "machine-1", 1, "", "");
        host.tier = tier;
        return launch(host.port(), mode);
    }

    /** The session screen of [mode] from the Intent launchHost builds, for a desktop at [port]. */
    static DisplayActivity launch(int port, String mode) {
        System.setProperty("anydisplay.host.port", String.valueOf(port));
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.launchHost("127.0.0.1", true, false, "usb", true, mode);
        Intent intent = shadowOf(connect).getNextStartedActivity();
        session = Robolectric.buildActivity(DisplayActivity.class, intent).setup();
        return session.get();
    }

    private static View tab(DisplayActivity activity, String name) {
        ViewGroup tabs = activity.binding.rail.findViewWithTag("display-tabs");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(name)) return tabs.getChildAt(i);
        }
        throw new AssertionError("no tab " + name);
    }

    /** Runs the main looper while the stand-in answers on its own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
