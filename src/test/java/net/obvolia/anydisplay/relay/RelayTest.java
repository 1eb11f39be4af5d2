package net.obvolia.anydisplay.relay;

import static net.obvolia.anydisplay.SignInTest.auth;
import static net.obvolia.anydisplay.SignInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.SignInTest;
import net.obvolia.anydisplay.nogms.R;
import relay.RelayStub;
import unnamed.AuthSettings;
import unnamed.RelayApiClient;

/**
 * Anywhere devices and camera share through the relay stand-in: the account's devices listed and a room joined, the
 * camera shared into a room; then the relay's refusals. The account's modules are set here, past
 * the licence stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    /**
     * One stub for the whole class: built in startStandIns, emptied before each test and stopped
     * after the last.
     */
    public static RelayStub relay;
    /**
     * One OkHttp client serves all REST calls and WebSocket joins.
     */
    static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startStandIns() throws Exception {
        SignInTest.startStandIns();
        relay = new RelayStub(SignInTest.port("anydisplay.relay.base"), auth.baseUrl());
        relay.pollMillis = 1000;
        if (System.getProperty("anydisplay.relay.base") == null) System.setProperty("anydisplay.relay.base", relay.baseUrl());
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // Stopped in the reverse order of starting.
        relay.stop();
        SignInTest.stopStandIns();
    }

    @Before
    public void emptyRelay() {
        // Clearing both maps keeps devices and rooms from an earlier test out of the lists. The
        // first test relies on exactly two rows.
        relay.devices.clear();
        relay.rooms.clear();
    }

    @Test
    public void listsTheAccountsDevicesAndJoinsARoom() throws Exception {
        auth.addUser("ada@example.com", "pw-ada");
        auth.addUser("eve@example.com", "pw-eve");
        String desktop = token("ada@example.com", "pw-ada");
        call(desktop, "PUT", "/v1/devices/studio?product=anydisplay", presence("Studio PC", "windows"));
        call(desktop, "PUT", "/v1/devices/laptop?product=anydisplay", presence("Laptop", "macos"));
        // Eve's device belongs to another account and must not appear in ada's list.
        call(token("eve@example.com", "pw-eve"), "PUT", "/v1/devices/eves?product=anydisplay", presence("Eve PC", "windows"));

        ConnectActivity activity = signedIn("ada@example.com", "pw-ada", "remote");
        activity.binding.remoteTab.root.performClick();
        activity.binding.sortToggle.check(R.id.buttonSegmentAnywhere);
        // Two rows, not three, shows that eve's device is filtered out.
        waitFor(() -> activity.binding.secondaryList.getChildCount() == 2);
        List<String> rows = texts(activity.binding.secondaryList);
        assertTrue(rows.toString(), rows.contains("Laptop") && rows.contains("Studio PC"));

        // Tapping the row asks the relay for a room and opens the session screen in it.
        waitFor(activity::getUpdateCheckDone);
        // Child 1 is expected to be the Studio PC row, as the extras below confirm.
        activity.binding.secondaryList.getChildAt(1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals("remote", session.getStringExtra("extra_mode"));
        assertEquals("studio", session.getStringExtra("extra_remote_device_id"));
        assertEquals("windows", session.getStringExtra("extra_remote_device_platform"));

        // The desktop takes the request with its long poll and joins as host; the viewer joins.
        JSONObject request = new JSONObject(call(desktop, "GET", "/v1/devices/studio/requests?product=anydisplay", null));
        assertEquals(session.getStringExtra("extra_remote_room_id"), request.getString("roomId"));
        // The host's socket stays open, and its text lines collect in this queue for next.
        BlockingQueue<String> host = join(request.getString("roomId"), request.getString("secret"));
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, session).setup().get();
        // The envelope's payload is itself a JSON string, hence the second parse.
        assertEquals("remote", new JSONObject(next(host, "handshake").getString("payload")).getString("mode"));

        // A reconnect (the ICE watcher's) closed that room: after 1 s the screen is relaunched in a new one.
        display.reconnectRemote();
        // idleFor moves the main looper's clock forward, so the delayed relaunch runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shadowOf(display).peekNextStartedActivity() != null);
        Intent again = shadowOf(display).getNextStartedActivity();
        // The relaunch carries extra_remote_privacy set to true.
        assertTrue(again.getBooleanExtra("extra_remote_privacy", false));
        request = new JSONObject(call(desktop, "GET", "/v1/devices/studio/requests?product=anydisplay", null));
        assertEquals(again.getStringExtra("extra_remote_room_id"), request.getString("roomId"));
        // The new request names a fresh room, not the closed one.
        assertNotEquals(session.getStringExtra("extra_remote_room_id"), request.getString("roomId"));
        // A new RelayApiClient on the same context reports the id the relay recorded as requester.
        // Its token lambda ignores both arguments.
        assertEquals(new RelayApiClient(display, (force, c) -> desktop).getDeviceId(), request.getJSONObject("requester").getString("id"));
        host = join(request.getString("roomId"), request.getString("secret"));
        Robolectric.buildActivity(DisplayActivity.class, again).setup();
        assertEquals("remote", new JSONObject(next(host, "handshake").getString("payload")).getString("mode"));
    }

    @Test
    public void sharesTheCameraIntoARoom() throws Exception {
        auth.addUser("cam@example.com", "pw-cam");
        ConnectActivity hub = signedIn("cam@example.com", "pw-cam", "camera");
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A back camera with one 1280x720 output and a 15–30 fps range, registered below under id
        // "0", gives the share screen a camera to open.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf(back).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // Both permissions are granted up front, so the share starts without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // Camera -> Share opens the share screen; the licence stand-in refuses there, so the app
        // shows its plan answer, and the test goes on where the app goes once the check passed.
        hub.binding.cameraTab.root.performClick();
        hub.binding.pageOneLayout.performClick();
        ActivityController<CameraShareActivity> controller =
                Robolectric.buildActivity(CameraShareActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        CameraShareActivity share = controller.get();
        // gateCard turning visible shows the licence answer is on screen. The test then sets
        // micGranted and calls startCamera itself.
        waitFor(() -> share.binding.gateCard.getVisibility() == View.VISIBLE);
        share.micGranted = true;
        share.startCamera();

        // Another device of the account sees the camera on the relay and asks for it.
        String viewer = token("cam@example.com", "pw-cam");
        // The phone's device id is taken from the share's signaling service and is the key the
        // relay uses.
        String phone = share.shareSession.getSignalingService().getDeviceId();
        // Registration with the relay is not immediate, so the test waits for the relay's device
        // map.
        waitFor(() -> relay.devices.containsKey(phone));
        assertTrue(call(viewer, "GET", "/v1/devices?product=anydisplay", null).contains("camera-view"));
        // The POST asks the phone for a connection, and the answer gives the viewer a roomId and
        // secret.
        JSONObject room = new JSONObject(call(viewer, "POST", "/v1/devices/" + phone + "/connections?product=anydisplay",
                new JSONObject().put("id", "viewer-1").put("name", "Tablet").put("platform", "android").toString()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        WebSocket socket = http.newWebSocket(new Request.Builder().url(relay.baseUrl() + "/v1/rooms/" + room.getString("roomId")
                + "/ws?role=viewer&secret=" + room.getString("secret")).build(), collect(lines));
        assertEquals("ready", next(lines, "ready").getString("type"));
        // envelope frames the handshake as one newline-ended line with its payload as a JSON
        // string.
        socket.send(envelope("handshake", new JSONObject().put("mode", "camera").put("deviceName", "Tablet")
                .put("cameraView", new JSONObject().put("quality", 1).put("frameRate", 1).put("preferredFps", 15)).toString()));
        assertEquals("camera", new JSONObject(next(lines, "config").getString("payload")).getString("mode"));
        assertEquals("offer", new JSONObject(next(lines, "signaling").getString("payload")).getString("type"));
        // The viewer's frame rate (it asked for frame-rate control) caps the share's 30 fps.
        socket.send(envelope("camera-quality", new JSONObject().put("quality", "720").put("fps", 24).toString()));
        JSONObject state = new JSONObject(next(lines, "camera-view-state").getString("payload"));
        // The share's range tops out at 30 fps, and the viewer's 24 comes back in the state with
        // quality 720.
        assertEquals("720 24", state.getString("quality") + " " + state.optInt("fps"));

        // Stopping the share leaves the relay.
        controller.pause().stop();
        // The test waits for removal from the relay rather than assuming it happens at once.
        waitFor(() -> !relay.devices.containsKey(phone));
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null);
    }

    @Test
    public void refusesAWrongSecretAndLocksTheShareWithoutTheModule() throws Exception {
        auth.addUser("bob@example.com", "pw-bob");
        String desk = token("bob@example.com", "pw-bob");
        call(desk, "PUT", "/v1/devices/desk?product=anydisplay", presence("Desk", "windows"));
        Application app = RuntimeEnvironment.getApplication();

        // No request pending: the long poll answers 204, which the app reads as none.
        RelayApiClient client = new RelayApiClient(app, (force, c) -> desk);
        // The client's own device id is registered as a presence, so the relay holds the device
        // whose requests are fetched next.
        call(desk, "PUT", "/v1/devices/" + client.getDeviceId() + "?product=anydisplay", presence("Phone", "android"));
        // fetchRoomSecret is a suspend function. runBlocking calls it from Java with the
        // continuation c, and null is the app's reading of the 204.
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> client.fetchRoomSecret(c)));

        // A room joined with a wrong secret is refused; the session screen shows its error.
        JSONObject room = new JSONObject(call(desk, "POST", "/v1/devices/desk/connections?product=anydisplay", "{}"));
        Intent session = new Intent(app, DisplayActivity.class).putExtra("extra_host", "Desk").putExtra("extra_mode", "remote")
                .putExtra("extra_remote_room_id", room.getString("roomId")).putExtra("extra_remote_room_secret", "wrong")
                .putExtra("extra_remote_device_id", "desk").putExtra("extra_remote_device_platform", "windows");
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, session).setup().get();
        // The test waits for errorShown, then searches the latest dialog's views for the message.
        waitFor(() -> display.errorShown);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Remote connection authorization failed"));

        // Without the camera module, Camera -> Share gives the upgrade answer and opens nothing.
        ConnectActivity hub = signedIn("bob@example.com", "pw-bob", "remote");
        hub.binding.cameraTab.root.performClick();
        hub.binding.pageOneLayout.performClick();
        // No Intent was started, so the share screen never opened.
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(hub.getString(R.string.module_required_message)));
    }

    static String envelope(String type, String payload) throws Exception {
        // The payload goes in as a string inside the JSON, and the line ends with a newline like
        // the room's own lines.
        return new JSONObject().put("type", type).put("payload", payload) + "\n";
    }

    /** The next room line of that type (others are skipped). */
    static JSONObject next(BlockingQueue<String> lines, String type) throws Exception {
        while (true) {
            // Each poll waits up to 20 s, and a timeout fails with "no <type>". Lines of other
            // types are consumed and lost, so a later next cannot find them.
            String line = lines.poll(20, TimeUnit.SECONDS);
            assertNotNull("no " + type, line);
            // trim drops the trailing newline before parsing.
            JSONObject json = new JSONObject(line.trim());
            if (json.getString("type").equals(type)) return json;
        }
    }

    /** The account signed in through the sign-in stand-in, with the given module set here. */
    static ConnectActivity signedIn(String email, String password, String module) {
        // In touch mode, as a phone's screen is: views that appear take no focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ConnectActivity activity = SignInTest.start();
        SignInTest.signInByEmail(activity, email, password);
        waitFor(() -> !activity.accountLoading);
        // Assigned only after accountLoading clears, so the loaded account cannot replace it. The
        // settings are premium, with the given module as the only one.
        activity.account = new AuthSettings(true, "premium", true, Collections.emptySet(), Collections.singleton(module));
        return activity;
    }

    static String presence(String name, String platform) throws Exception {
        return new JSONObject().put("name", name).put("platform", platform).put("product", "anydisplay").toString();
    }

    /** Another device of the account signs in by email. */
    static String token(String email, String password) throws Exception {
        Request request = new Request.Builder().url(auth.baseUrl() + "/api/v1/auth/email/login")
                .post(RequestBody.create(new JSONObject().put("email", email).put("password", password).toString(), MediaType.get("application/json")))
                .build();
        // try-with-resources closes the response after its body is read.
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("access_token");
        }
    }

    static String call(String token, String method, String path, String body) throws Exception {
        Request request = new Request.Builder().url(relay.baseUrl() + path).header("Authorization", "Bearer " + token)
                .method(method, body == null ? null : RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = http.newCall(request).execute()) {
            // Any non-2xx status fails the test, with the path and code in the message.
            assertTrue(path + " " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    /** Joins a room as its host; the lines it receives. */
    static BlockingQueue<String> join(String roomId, String secret) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // The socket is not returned, so it stays open, and only its text frames reach the queue.
        http.newWebSocket(new Request.Builder().url(relay.baseUrl() + "/v1/rooms/" + roomId + "/ws?role=host&secret=" + secret).build(),
                collect(lines));
        return lines;
    }

    static WebSocketListener collect(BlockingQueue<String> lines) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                // Only text frames are queued, because the bytes form of onMessage is not
                // overridden.
                lines.add(text);
            }
        };
    }

    static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        // SignInTest.collect fills views from root. The instanceof check also takes TextView
        // subclasses such as buttons.
        SignInTest.collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }
}
