package net.obvolia.anydisplay.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import host.DesktopHostStandIn;
import net.obvolia.anydisplay.DisplayActivity;

/**
 * DisplayActivity, started with the Intent launchHost builds, against the host stand-in:
 * handshake, the host's config applied, the host's H.264 over native-direct-tcp (and UDP,
 * native-direct) reaching the decoder (Robolectric's MediaCodec), a tap on the video reaching the
 * host as an InputEvent (a palm while the stylus hovers, with the host's pen on, does not), and
 * back ending the session with bye; over webrtc (the org.webrtc stand-in, the host its far peer)
 * the peers connect and the host's data-channel message reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaySessionTest {
    DesktopHostStandIn host;
    final List<byte[]> decoded = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new DesktopHostStandIn(0, "Office PC", "machine-1", 1, "", "");
        System.setProperty("anydisplay.host.port", String.valueOf(host.port()));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        System.clearProperty("anydisplay.host.port");
    }

    @Test
    public void extendSessionOverNativeTcp() throws Exception {
        host.tier = "pro";
        DisplayActivity activity = start("extend");
        waitFor(() -> activity.configMessage != null);
        assertTrue(host.received.get(0).startsWith("handshake {"));
        assertEquals("native-direct-tcp", activity.configMessage.getStreamMode());
        // The window system hands the TextureView its surface.
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor(() -> !decoded.isEmpty());
        assertArrayEquals(keyUnit(), decoded.get(0));

        View video = activity.binding.videoSurface;
        // A touch that the system cancels is no tap: only the tap after it reaches the host.
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, video.getWidth() / 4f, video.getHeight() / 4f, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, video.getWidth() / 4f, video.getHeight() / 4f, 0));
        tap(video, video.getWidth() / 2f, video.getHeight() / 2f);
        waitFor(() -> host.received.contains("input touch_up 0.5 0.5 0.0 0.0"));
        assertTrue(host.received.contains("input touch_down 0.5 0.5 0.0 0.0"));
        assertFalse(host.received.contains("input touch_down 0.25 0.25 0.0 0.0"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> host.received.contains("bye {}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void palmWhileStylusHoversIsNotSent() throws Exception {
        host.tier = "pro";
        DisplayActivity activity = start("extend");
        waitFor(() -> activity.configMessage != null);
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor(() -> !decoded.isEmpty());
        View video = activity.binding.videoSurface;
        float x = video.getWidth() / 2f, y = video.getHeight() / 2f;
        host.send("pen-config", "{\"enabled\":true,\"penProtocolVersion\":1}");
        waitFor(() -> activity.penController.enabled);
        hover(video, MotionEvent.ACTION_HOVER_ENTER, x, y);
        tap(video, x, y);
        hover(video, MotionEvent.ACTION_HOVER_EXIT, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(video, x, y);
        host.send("pen-config", "{\"enabled\":false}");
        waitFor(() -> !activity.penController.enabled);
        hover(video, MotionEvent.ACTION_HOVER_ENTER, x, y);
        tap(video, x / 2, y / 2);
        waitFor(() -> host.received.contains("input touch_up 0.25 0.25 0.0 0.0"));
        // The tap while the stylus hovered sent nothing: two taps, each a touch_down and a touch_up.
        assertEquals(4, host.received.stream().filter(e -> e.startsWith("input touch")).count());
    }

    @Test
    public void mirrorSessionOverWebrtc() throws Exception {
        host.tier = "pro";
        host.streamMode = "webrtc";
        DisplayActivity activity = start("mirror");
        List<String> messages = new CopyOnWriteArrayList<>();
        activity.dataListener = bytes -> messages.add(new String((byte[]) bytes, StandardCharsets.UTF_8));
        waitFor(() -> activity.sessionReady);
        assertTrue(host.received.contains("ice CONNECTED"));
        waitFor(() -> host.peer.send("hello from the host"));
        waitFor(() -> !messages.isEmpty());
        assertEquals("hello from the host", messages.get(0));

        View video = activity.binding.videoSurface;
        tap(video, video.getWidth() / 2f, video.getHeight() / 2f);
        waitFor(() -> host.received.contains("input touch_up 0.5 0.5 0.0 0.0"));
        assertTrue(host.received.contains("input touch_down 0.5 0.5 0.0 0.0"));
    }

    @Test
    public void mirrorVideoOverNativeUdp() throws Exception {
        host.tier = "pro";
        host.streamMode = "native-direct";
        DisplayActivity activity = start("mirror");
        waitFor(() -> activity.configMessage != null);
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor(() -> !decoded.isEmpty());
        assertArrayEquals(keyUnit(), decoded.get(0));
    }

    /** The host's key access unit as the decoder gets it: its SPS and PPS go to the format. */
    static byte[] keyUnit() {
        byte[] idr = DesktopHostStandIn.IDR;
        byte[] unit = new byte[idr.length + 4];
        unit[3] = 1;
        System.arraycopy(idr, 0, unit, 4, idr.length);
        return unit;
    }

    static DisplayActivity start(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra("extra_host", "127.0.0.1").putExtra("extra_is_pro", true)
                .putExtra("extra_is_ad_free", true).putExtra("extra_mode", mode)
                .putExtra("extra_host_supports_orientation", false);
        return Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A stylus hover event (enter, exit) at x, y. */
    static void hover(View view, int action, float x, float y) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        long now = SystemClock.uptimeMillis();
        view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0));
    }

    /** Lets the main looper run while the host and the app's IO threads answer. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
