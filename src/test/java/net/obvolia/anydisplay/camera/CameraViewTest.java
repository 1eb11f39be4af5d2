package net.obvolia.anydisplay.camera;

import static net.obvolia.anydisplay.SignInTest.auth;
import static net.obvolia.anydisplay.SignInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.SignInTest;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.relay.RelayTest;
import unnamed.AuthSettings;
import unnamed.CameraViewLink;

/**
 * A phone views another phone's camera share through the relay stand-in, both phones in
 * this process and account, each with its own Android ID: the share's track and camera-view-state,
 * a camera-select, talkback, a snapshot, a recording; then the camera taken from the share and the share stopping. The
 * share leaving the room ends the view too. The account's camera module is set here, past the
 * licence stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    @BeforeClass
    public static void startStandIns() throws Exception {
        RelayTest.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        RelayTest.stopStandIns();
    }

    @Before
    public void emptyRelay() {
        new RelayTest().emptyRelay();
    }

    @Test
    public void viewsSelectsAndRecordsTheSharedCamera() {
        ConnectActivity hub = signedIn("ada@example.com");
        CameraShareActivity share = share();
        DisplayActivity view = view(hub);
        // The share's frames are drawn: the status overlay comes down on the first one.
        waitFor(() -> view.cameraRecorder.cachedSize != null && view.cameraLink.ready
                && view.getBinding().statusOverlay.getVisibility() == View.GONE);
        CameraViewLink controls = view.cameraLink;
        assertEquals(2, view.cameraViewState.getDevices().size());
        assertEquals(View.VISIBLE, controls.cameraButton.getVisibility());

        controls.panelButton.performClick();
        controls.cameraButton.performClick();
        LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(1).performClick();
        waitFor(() -> "front".equals(share.shareSession.source.cameraId));
        // Talkback: this phone's microphone track goes on the audio sender, the share shows it.
        controls.talkbackButton.performClick();
        waitFor(() -> share.isTalking);
        // Screenshot: the next frame the view draws is saved among the camera's snapshots.
        controls.panel.getChildAt(3).performClick();
        waitFor(() -> view.cameraRecorder.config.secondaryDir.list().length == 1);

        // The frames reach the encoder's input surface through the GPU, which Robolectric's
        // MediaCodec lacks: one key frame goes in here as the surface would give it.
        controls.recordButton.performClick();
        waitFor(() -> view.cameraRecorder.sink.frameSink.codec != null);
        MediaCodec encoder = view.cameraRecorder.sink.frameSink.codec;
        int input = encoder.dequeueInputBuffer(1_000_000);
        encoder.getInputBuffer(input).put(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3});
        encoder.queueInputBuffer(input, 0, 8, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        waitFor(() -> view.cameraRecorder.sink.frameScheduler.segment != null);
        controls.recordButton.performClick();
        File dir = view.cameraRecorder.config.primaryDir;
        waitFor(() -> dir.list().length == 1 && dir.list()[0].endsWith(".mp4"));
        share.binding.buttonStopShare.performClick();
    }

    @Test
    public void endsWhenTheCameraIsTakenOrTheShareStops() {
        ConnectActivity hub = signedIn("bob@example.com");
        CameraShareActivity share = share();
        DisplayActivity first = view(hub);
        waitFor(() -> first.configMessage != null);
        // Another app takes the share's camera: its capturer reports the disconnect.
        share.shareSession.getStatusListener().onCameraDisconnected();
        String inUse = first.getString(R.string.cv_unavailable_in_use);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inUse));

        // A second view; the hub can't pause here (Robolectric's Wi-Fi P2P), so its onResume reset
        // is done by hand. The share's Stop ends the view with bye host-stopped.
        hub.setAnywhereConnecting(false);
        DisplayActivity second = view(hub);
        waitFor(() -> second.configMessage != null);
        share.binding.buttonStopShare.performClick();
        waitFor(() -> second.hostStopped);
    }

    @Test
    public void endsWhenTheShareLeavesTheRoom() {
        ConnectActivity hub = signedIn("cy@example.com");
        CameraShareActivity share = share();
        DisplayActivity view = view(hub);
        waitFor(() -> view.configMessage != null);
        // The share's room socket drops (its phone goes off line): the relay ends the room.
        share.shareSession.activeSession.mediaSession.cancel();
        waitFor(() -> view.hostStopped);
        share.binding.buttonStopShare.performClick();
    }

    /**
     * The viewing phone's hub, signed in, with the account's camera module set here. Animations
     * are off, as on a test device.
     */
    static ConnectActivity signedIn(String email) {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        auth.addUser(email, "pw");
        androidId("viewer-phone");
        ConnectActivity hub = SignInTest.start();
        hub.getRelayApiClient();
        SignInTest.signInByEmail(hub, email, "pw");
        waitFor(() -> !hub.accountLoading);
        hub.account = new AuthSettings(true, "premium", true, Collections.emptySet(), Collections.singleton("camera"));
        return hub;
    }

    /** The camera phone with two cameras, sharing where the app goes once the module check passed. */
    static CameraShareActivity share() {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        addCamera(cameras, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(cameras, "1", CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        androidId("camera-phone");
        CameraShareActivity share = Robolectric.buildActivity(CameraShareActivity.class).setup().get();
        // The licence stand-in refuses: the gate shows its answer.
        waitFor(() -> share.binding.gateProgress.getVisibility() == View.GONE);
        share.micGranted = true;
        share.startCamera();
        waitFor(() -> RelayTest.relay.devices.containsKey("camera-phone"));
        return share;
    }

    /** Camera -> View, the camera phone's row: the session screen it opens. */
    static DisplayActivity view(ConnectActivity hub) {
        hub.binding.cameraTab.root.performClick();
        hub.binding.modeToggle.check(R.id.buttonSegmentCameraView);
        waitFor(() -> hub.binding.secondaryList.getChildCount() == 1);
        waitFor(hub::getUpdateCheckDone);
        hub.binding.secondaryList.getChildAt(0).performClick();
        // The session screen covers the hub: its window goes, as one layout pass of it takes
        // longer here than the share waits for the viewer's handshake.
        View hubWindow = hub.getWindow().getDecorView();
        if (hubWindow.isAttachedToWindow()) hub.getWindowManager().removeViewImmediate(hubWindow);
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent session = shadowOf(hub).getNextStartedActivity();
        assertEquals("camera", session.getStringExtra("extra_mode"));
        assertEquals("camera-phone", session.getStringExtra("extra_remote_device_id"));
        return Robolectric.buildActivity(DisplayActivity.class, session).setup().get();
    }

    static boolean shows(View root, String text) {
        List<View> views = new ArrayList<>();
        SignInTest.collect(root, views);
        return views.stream().anyMatch(view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    static void androidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    static void addCamera(CameraManager cameras, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(cameras).addCamera(id, characteristics);
    }
}
