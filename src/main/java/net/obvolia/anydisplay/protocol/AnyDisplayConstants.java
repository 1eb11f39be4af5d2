/*
 * Holds the shared protocol values: discovery service types and ports, protocol versions, stream
 * mode names, media frame flags, webcam state and reason strings, and the allowed webcam
 * resolutions. Two helpers derive values from them: a capability map announcing audio playback,
 * and the 8-byte header placed before each USB webcam frame.
 */
package net.obvolia.anydisplay.protocol;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class AnyDisplayConstants {
    public static final int AUDIO_PROTOCOL_VERSION = 1;

    public static final String BONJOUR_TYPE = "_anydisplay._tcp";
    public static final int CONTROL_PORT = 34568;
    public static final int DEFAULT_PORT = 34567;

    public static final String DEVICE_BONJOUR_TYPE = "_anydisplay-dev._tcp";

    public static final AnyDisplayConstants INSTANCE = new AnyDisplayConstants();
    /**
     * The two frame flags are distinct bits, so they can be OR-ed into one flags value.
     */
    public static final int MEDIA_FRAME_FLAG_AUDIO = 2;
    public static final int MEDIA_FRAME_FLAG_KEYFRAME = 1;
    public static final int PROTOCOL_VERSION = 1;

    public static final String STREAM_MODE_NATIVE = "native";

    public static final String STREAM_MODE_NATIVE_DIRECT = "native-direct";

    public static final String STREAM_MODE_NATIVE_DIRECT_TCP = "native-direct-tcp";

    public static final String STREAM_MODE_NATIVE_USB = "native-usb";

    public static final String STREAM_MODE_WEBRTC = "webrtc";
    /**
     * Matches the 1000 ceiling that CameraFrameRate applies when normalising rates.
     */
    public static final int WEBCAM_FPS_SANITY_MAX = 1000;
    public static final int WEBCAM_LEGACY_MAX_FPS = 30;
    public static final int WEBCAM_PROTOCOL_VERSION = 1;

    public static final String WEBCAM_REASON_APP_BACKGROUNDED = "app-backgrounded";

    public static final String WEBCAM_REASON_CAMERA_ERROR = "camera-error";

    public static final String WEBCAM_REASON_CAMERA_IN_USE = "camera-in-use";

    public static final String WEBCAM_REASON_NOT_SUPPORTED = "not-supported";

    public static final String WEBCAM_REASON_PERMISSION_DENIED = "permission-denied";

    public static final String WEBCAM_REASON_STOPPED_BY_CLIENT = "stopped-by-client";

    public static final String WEBCAM_STATE_ACTIVE = "active";

    public static final String WEBCAM_STATE_ERROR = "error";

    public static final String WEBCAM_STATE_STARTING = "starting";

    public static final String WEBCAM_STATE_STOPPED = "stopped";
    public static final int WEBCAM_USB_FLAG_KEYFRAME = 1;
    /**
     * Equals the number of bytes usbWebcamFrameHeader returns.
     */
    public static final int WEBCAM_USB_HEADER_SIZE = 8;
    public static final int WEBCAM_USB_MAGIC = 172;

    // Allowed webcam resolutions as (width, height) pairs.
    private static final List<Pair> WEBCAM_ALLOWED_FORMATS = CollectionsKt.listOf(new Pair[]{new Pair(640, 480), new Pair(854, 480), new Pair(1280, 720), new Pair(1920, 1080), new Pair(2560, 1440), new Pair(3840, 2160)});

    private AnyDisplayConstants() {
    }

    public static final Map<String, Object> audioPlaybackCapabilities() {
        // The version entry is the Integer 1, the same value as AUDIO_PROTOCOL_VERSION.
        return MapsKt.mapOf(new Pair[]{new Pair("supportsAudioPlayback", Boolean.TRUE), new Pair("audioProtocolVersion", 1)});
    }

    public static final List<Pair> getWEBCAM_ALLOWED_FORMATS() {
        return WEBCAM_ALLOWED_FORMATS;
    }

    // Header layout: magic, keyframe flag, 2-bit field, reserved, big-endian 32-bit length.
    public static final byte[] usbWebcamFrameHeader(int length, boolean keyframe, int sps) {
        // Example: length 1000, keyframe true and sps 5 give 172, 1, 1, 0, 0, 0, 3, 0xE8. Only the
        // low two bits of sps survive the mask, and the length is written most significant byte
        // first.
        return new byte[]{(byte) WEBCAM_USB_MAGIC, keyframe ? (byte) 1 : (byte) 0, (byte) (sps & 3), 0, (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length};
    }
}
