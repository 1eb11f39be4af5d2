package net.obvolia.anydisplay.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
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
import net.obvolia.anydisplay.protocol.ConfigMessage;
import unnamed.CanvasController;
import unnamed.DisplaySession;

/**
 * Remote control on a tablet (the rail shows the monitor tabs): the session opened from the hub's Remote tab,
 * the USB row of a desktop the test gives the pro tier (openTarget keeps its display-mode key). A tap on the picture, a letter typed on the
 * soft keyboard and the key strip's Esc reach the host stand-in as desktop-input; the display popup asks for the
 * computer's own screen and the Right tab for its second monitor, and each new config of the host
 * sizes the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class RemoteControlTest {
    static DesktopHostStandIn host;
    static ActivityController<DisplayActivity> session;
    static ConnectActivity hub;

    @After
    public void tearDown() throws Exception {
        kotlinx.coroutines.CoroutineScopeKt.cancel(hub.coroutineScope, null);
        if (hub.getServerSocket() != null) hub.getServerSocket().close();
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
        assertFalse(activity.getSharedPreferences("remote_display_mode", 0).getBoolean(activity.getDisplayModeKey(), true));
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
     * Hardware keys: a key profile for the host's platform (linux) maps Caps Lock to ctrl, so Caps
     * Lock held with c reaches the host as ctrl + KeyC; a plain key goes down and up; a key still
     * held when the Right tab asks for the other monitor's config is released.
     */
    @Test
    public void hardwareKeysWithTheKeyProfileReachTheHost() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_key_profiles", 0).edit().putString("store",
                "{\"profiles\":[{\"id\":\"p1\",\"name\":\"Caps\",\"mappings\":{\"115\":\"ctrl\"}}],\"os\":{\"linux\":\"p1\"}}").commit();
        DisplayActivity activity = open("pro", "remote");
        waitFor(() -> activity.remoteOverlay != null);
        int[][] keys = {{0, KeyEvent.KEYCODE_CAPS_LOCK}, {0, KeyEvent.KEYCODE_C}, {1, KeyEvent.KEYCODE_C},
                {1, KeyEvent.KEYCODE_CAPS_LOCK}, {0, KeyEvent.KEYCODE_1}, {1, KeyEvent.KEYCODE_1}, {0, KeyEvent.KEYCODE_Z}};
        for (int[] key : keys) activity.dispatchKeyEvent(new KeyEvent(key[0], key[1]));
        ConfigMessage shown = activity.configMessage;
        tab(activity, "Right").performClick();
        waitFor(() -> activity.configMessage != shown && host.remote.log.contains("input ku KeyZ"));
        assertEquals(java.util.Arrays.asList("input kd ControlLeft 2", "input kd KeyC 2", "input ku KeyC 2", "input ku ControlLeft 2",
                "input kd Digit1", "input ku Digit1", "input kd KeyZ", "input ku KeyZ"),
                host.remote.log.stream().filter(e -> e.startsWith("input k")).collect(java.util.stream.Collectors.toList()));
    }

    /**
     * The first remote config starts RemoteSessionService (started here as the system would):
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
     * The hub's row set to "Main screen" (its display-mode key stored false, as the row's label
     * stores it) and tapped: the handshake asks for it and the first config is the host's monitor.
     */
    @Test
    public void hubsMainScreenChoiceReachesTheHost() throws Exception {
        Intent first = tapRow("pro", "remote");
        hub.getSharedPreferences("remote_display_mode", 0).edit().putBoolean(first.getStringExtra("extra_display_mode_key"), false).apply();
        hub.binding.primaryList.getChildAt(0).performClick();
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        session = Robolectric.buildActivity(DisplayActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        DisplayActivity activity = session.get();
        waitFor(() -> activity.configMessage != null);
        assertTrue(host.received.stream().anyMatch(e -> e.startsWith("handshake ") && e.contains("\"remoteControl\":{\"version\":1,\"privacy\":false}")));
        assertEquals(1920, activity.configMessage.getWidth());
        assertEquals(Boolean.FALSE, activity.configMessage.getRemoteControl().getPrivacy());
    }

    /** The session screen of [mode] from the Intent the hub's host row starts (see tapRow). */
    static DisplayActivity open(String tier, String mode) throws Exception {
        Intent intent = tapRow(tier, mode);
        session = Robolectric.buildActivity(DisplayActivity.class, intent).setup();
        return session.get();
    }

    /**
     * Starts the host stand-in, which the test gives [tier] (null: no paid plan), and the hub on the
     * Remote tab (or the Camera tab for the webcam); taps the stand-in's USB row (openTarget,
     * launchHost) and returns the Intent that started.
     */
    static Intent tapRow(String tier, String mode) throws Exception {
        host = new DesktopHostStandIn(0, "Desk PC", "machine-1", 1, "", "");
        host.tier = tier;
        host.deck.tier = tier;
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        hub = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        hub.accountMachineIds = Collections.singleton("machine-1");
        (mode.equals("remote") ? hub.binding.remoteTab : hub.binding.cameraTab).root.performClick();
        waitFor(() -> hub.binding.primaryList.getChildCount() > 0);
        hub.binding.primaryList.getChildAt(0).performClick();
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return shadowOf(hub).getNextStartedActivity();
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
