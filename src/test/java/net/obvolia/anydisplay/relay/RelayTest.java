package net.obvolia.anydisplay.relay;

import static net.obvolia.anydisplay.SignInTest.auth;
import static net.obvolia.anydisplay.SignInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.SignInTest;
import net.obvolia.anydisplay.nogms.R;
import relay.RelayStub;
import unnamed.AuthSettings;

/**
 * J10 and J13 through the relay stand-in: the account's devices listed and a room joined, the
 * camera shared into a room; then the relay's refusals. The account's modules are set here, past
 * the licence stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    static RelayStub relay;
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
        relay.stop();
        SignInTest.stopStandIns();
    }

    @Test
    public void listsTheAccountsDevicesAndJoinsARoom() throws Exception {
        auth.addUser("ada@example.com", "pw-ada");
        auth.addUser("eve@example.com", "pw-eve");
        String desktop = token("ada@example.com", "pw-ada");
        call(desktop, "PUT", "/v1/devices/studio?product=anydisplay", presence("Studio PC", "windows"));
        call(desktop, "PUT", "/v1/devices/laptop?product=anydisplay", presence("Laptop", "macos"));
        call(token("eve@example.com", "pw-eve"), "PUT", "/v1/devices/eves?product=anydisplay", presence("Eve PC", "windows"));

        ConnectActivity activity = signedIn("ada@example.com", "pw-ada", "remote");
        activity.binding.remoteTab.root.performClick();
        activity.binding.sortToggle.check(R.id.buttonSegmentAnywhere);
        waitFor(() -> activity.binding.secondaryList.getChildCount() == 2);
        List<String> rows = texts(activity.binding.secondaryList);
        assertTrue(rows.toString(), rows.contains("Laptop") && rows.contains("Studio PC"));

        // Tapping the row asks the relay for a room and opens the session screen in it.
        waitFor(activity::getCheckingForUpdates);
        activity.binding.secondaryList.getChildAt(1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals("remote", session.getStringExtra("extra_mode"));
        assertEquals("studio", session.getStringExtra("extra_remote_device_id"));
        assertEquals("windows", session.getStringExtra("extra_remote_device_platform"));

        // The desktop takes the request with its long poll and joins as host; the viewer joins.
        JSONObject request = new JSONObject(call(desktop, "GET", "/v1/devices/studio/requests?product=anydisplay", null));
        assertEquals(session.getStringExtra("extra_remote_room_id"), request.getString("roomId"));
        BlockingQueue<String> host = join(request.getString("roomId"), request.getString("secret"));
        Robolectric.buildActivity(DisplayActivity.class, session).setup();
        assertEquals("ready", new JSONObject(host.poll(10, TimeUnit.SECONDS)).getString("type"));
        JSONObject handshake = new JSONObject(host.poll(10, TimeUnit.SECONDS).trim());
        assertEquals("handshake", handshake.getString("type"));
        assertEquals("remote", new JSONObject(handshake.getString("payload")).getString("mode"));
    }

    /** The account signed in through the sign-in stand-in, with the given module set here. */
    static ConnectActivity signedIn(String email, String password, String module) {
        // In touch mode, as a phone's screen is: views that appear take no focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ConnectActivity activity = SignInTest.start();
        SignInTest.signInByEmail(activity, email, password);
        waitFor(() -> !activity.accountLoading);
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
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("access_token");
        }
    }

    static String call(String token, String method, String path, String body) throws Exception {
        Request request = new Request.Builder().url(relay.baseUrl() + path).header("Authorization", "Bearer " + token)
                .method(method, body == null ? null : RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = http.newCall(request).execute()) {
            assertTrue(path + " " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    /** Joins a room as its host; the lines it receives. */
    static BlockingQueue<String> join(String roomId, String secret) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        http.newWebSocket(new Request.Builder().url(relay.baseUrl() + "/v1/rooms/" + roomId + "/ws?role=host&secret=" + secret).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        lines.add(text);
                    }
                });
        return lines;
    }

    static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        SignInTest.collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }
}
