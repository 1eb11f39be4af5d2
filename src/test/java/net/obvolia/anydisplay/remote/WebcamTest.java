package net.obvolia.anydisplay.remote;

import static net.obvolia.anydisplay.remote.RemoteControlTest.host;
import static net.obvolia.anydisplay.remote.RemoteControlTest.open;
import static net.obvolia.anydisplay.remote.RemoteControlTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.util.Range;
import android.util.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.webrtc.RtpSender;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import net.obvolia.anydisplay.DisplayActivity;
import unnamed.UsbWebcamEncoder;

/**
 * The webcam over native-usb: the phone has a back camera and an H.264 encoder (Robolectric's); the host
 * stand-in, which the test gives the premium tier, starts the webcam with webcam-control. What
 * the camera would draw into the encoder's input surface the test queues into the encoder; the
 * framed samples and webcam-status reach the host; the background stops the camera and the
 * foreground opens it again; stop ends with status stopped. Over webrtc the webcam track's
 * frames reach the host peer's track.
 */
@RunWith(RobolectricTestRunner.class)
public class WebcamTest {
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        // The encoder's output is its input, as small as the test's frames.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() throws Exception {
        new RemoteControlTest().tearDown();
    }

    @Test
    public void startSendsFramesAndStatusStopEndsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DisplayActivity activity = startWebcam();
        UsbWebcamEncoder webcam = activity.usbWebcam;
        waitFor(() -> idle(webcam) || webcam.cameraDevice != null);
        assertEquals("0", webcam.cameraDevice.getId());
        for (int i = 0; i < 3; i++) {
            MediaCodec codec = webcam.encoder;
            int index = codec.dequeueInputBuffer(10000);
            codec.getInputBuffer(index).put(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3});
            codec.queueInputBuffer(index, 0, 8, i * 33333L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
        waitFor(() -> host.remote.log.size() >= 5); // the handshake's webcam-offer, three frames, the status
        assertTrue(host.remote.log.containsAll(java.util.Arrays.asList("webcam-frame key 8", "webcam-frame delta 8", "webcam-status active ")));

        // In the background the camera stops; back in front it is opened again.
        RemoteControlTest.session.pause().stop();
        waitFor(() -> idle(webcam) || host.remote.log.contains("webcam-status stopped app-backgrounded"));
        assertEquals(null, webcam.encoder);
        RemoteControlTest.session.start().resume();
        waitFor(() -> idle(webcam) || webcam.encoder != null);
        assertTrue(webcam.running);

        host.remote.webcamControl("stop", "0", 0, 0, 0);
        waitFor(() -> idle(webcam) || host.remote.log.contains("webcam-status stopped stopped-by-client"));
        assertTrue(host.remote.log.contains("webcam-status stopped stopped-by-client"));
        assertEquals(null, webcam.encoder);
    }

    @Test
    public void webrtcStartSendsTheTrackStopTakesItOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = RemoteControlTest.tapRow("premium", "webcam");
        host.streamMode = "webrtc";
        RemoteControlTest.session = Robolectric.buildActivity(DisplayActivity.class, intent).setup();
        waitFor(() -> host.received.contains("ice CONNECTED"));
        host.remote.webcamControl("start", "0", 640, 480, 30);
        waitFor(() -> host.peer.webcamFrames > 0 && host.remote.log.contains("webcam-status active "));
        assertTrue(host.peer.webcamFrames > 0 && host.remote.log.contains("webcam-status active "));
        // A start while capturing restarts on the released camera, with no camera error.
        host.remote.webcamControl("start", "0", 640, 480, 30);
        waitFor(() -> host.remote.log.lastIndexOf("webcam-status active ") > host.remote.log.indexOf("webcam-status active "));
        assertFalse(host.remote.log.contains("webcam-status error camera-error"));

        RtpSender sender = RemoteControlTest.session.get().rtcSession.webcamSender;
        host.remote.webcamControl("stop", "0", 0, 0, 0);
        waitFor(() -> sender.track() == null && host.remote.log.contains("webcam-status stopped stopped-by-client"));
        assertTrue(sender.track() == null && host.remote.log.contains("webcam-status stopped stopped-by-client"));
    }

    /** The handshake offers the back camera with what it and the encoder can do (640x480 up to 30 fps). */
    @Test
    public void handshakeOffersTheCameraAndItsFormats() throws Exception {
        CameraCharacteristics back = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class).getCameraCharacteristics("0");
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf(back).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        DisplayActivity activity = open("premium", "webcam");
        waitFor(() -> activity.configMessage != null);
        assertTrue(host.remote.log.contains("webcam-offer 0 640x480@30"));
    }

    /** Opens the webcam session, gives it the video surface and has the host ask for the back camera. */
    static DisplayActivity startWebcam() throws Exception {
        DisplayActivity activity = open("premium", "webcam");
        waitFor(() -> activity.configMessage != null);
        activity.binding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        host.remote.webcamControl("start", "0", 640, 480, 30);
        waitFor(() -> activity.usbWebcam != null && activity.usbWebcam.encoder != null
                || activity.pendingWebcamControl != null);
        return activity;
    }

    /** Runs what the webcam's own thread has queued; false, so that a waitFor goes on to its condition. */
    static boolean idle(UsbWebcamEncoder webcam) {
        shadowOf(webcam.handlerThread.getLooper()).idle();
        return false;
    }
}
